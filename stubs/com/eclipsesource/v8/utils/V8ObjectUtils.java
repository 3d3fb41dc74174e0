// Stand-in for the JS engine binding, backed by Mozilla Rhino: conversions between Java values and JS handles.
package com.eclipsesource.v8.utils;

import com.eclipsesource.v8.V8;
import com.eclipsesource.v8.V8Array;
import com.eclipsesource.v8.V8ArrayBuffer;
import com.eclipsesource.v8.V8Function;
import com.eclipsesource.v8.V8Object;
import com.eclipsesource.v8.V8TypedArray;
import com.eclipsesource.v8.V8Value;
import java.lang.reflect.Array;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class V8ObjectUtils {
  private V8ObjectUtils() {
  }

  /**
   * Maps become V8Objects, byte arrays V8ArrayBuffers, and Iterables and other arrays V8Arrays
   * (recursively); null, handles, strings, numbers and booleans stay as they are.
   */
  public static Object getV8Result(V8 v8, Object value) {
    if (value instanceof byte[]) return new V8ArrayBuffer(v8, ByteBuffer.wrap((byte[]) value));
    if (value instanceof Map) {
      V8Object object = new V8Object(v8);
      ((Map<?, ?>) value).forEach((key, item) -> put(v8, object, String.valueOf(key), item));
      return object;
    }
    if (value instanceof Iterable || value != null && value.getClass().isArray()) {
      V8Array array = new V8Array(v8);
      if (value instanceof Iterable) {
        ((Iterable<?>) value).forEach(item -> pushValue(v8, array, item));
      } else {
        for (int i = 0; i < Array.getLength(value); i++) pushValue(v8, array, Array.get(value, i));
      }
      return array;
    }
    if (value instanceof Character) return value.toString();
    if (value == null || value instanceof V8Value || value instanceof String || value instanceof Number || value instanceof Boolean) {
      return value;
    }
    throw new IllegalArgumentException("Unsupported value " + value.getClass().getName());
  }

  public static void pushValue(V8 v8, V8Array array, Object value) {
    put(v8, array, null, value);
  }

  // Pushes to the array when key is null, else adds under key.
  private static void put(V8 v8, V8Object target, String key, Object value) {
    Object result = getV8Result(v8, value);
    boolean push = key == null;
    if (result instanceof String) {
      if (push) ((V8Array) target).push((String) result); else target.add(key, (String) result);
    } else if (result instanceof Integer) {
      if (push) ((V8Array) target).push((int) result); else target.add(key, (int) result);
    } else if (result instanceof Number) {
      if (push) ((V8Array) target).push(((Number) result).doubleValue()); else target.add(key, ((Number) result).doubleValue());
    } else if (result instanceof Boolean) {
      if (push) ((V8Array) target).push((boolean) result); else target.add(key, (boolean) result);
    } else if (push) {
      ((V8Array) target).push((V8Value) result);
    } else {
      target.add(key, (V8Value) result);
    }
  }

  /** V8Objects become Maps and V8Arrays Lists (recursively), undefined becomes null; functions, typed arrays, ArrayBuffers and primitives stay. */
  public static Object getValue(Object value) {
    if (value instanceof V8Value && ((V8Value) value).isUndefined()) return null;
    if (value instanceof V8Function || value instanceof V8TypedArray) return value;
    if (value instanceof V8Array) {
      V8Array array = (V8Array) value;
      List<Object> list = new ArrayList<>();
      for (int i = 0; i < array.length(); i++) list.add(getValue(array.get(i)));
      return list;
    }
    if (value instanceof V8Object) {
      V8Object object = (V8Object) value;
      Map<String, Object> map = new LinkedHashMap<>();
      for (String key : object.getKeys()) map.put(key, getValue(object.get(key)));
      return map;
    }
    return value;
  }

  /**
   * The array's elements as int[] (type V8Value.INTEGER), double[] (DOUBLE), boolean[] (BOOLEAN) or
   * String[] (STRING), written into buffer when it is such an array with room for them.
   */
  public static Object getTypedArray(V8Array array, int type, Object buffer) {
    int length = array.length();
    switch (type) {
      case V8Value.INTEGER: {
        int[] result = buffer instanceof int[] && ((int[]) buffer).length >= length ? (int[]) buffer : new int[length];
        for (int i = 0; i < length; i++) result[i] = array.getInteger(i);
        return result;
      }
      case V8Value.DOUBLE: {
        double[] result = buffer instanceof double[] && ((double[]) buffer).length >= length ? (double[]) buffer : new double[length];
        for (int i = 0; i < length; i++) result[i] = array.getDouble(i);
        return result;
      }
      case V8Value.BOOLEAN: {
        boolean[] result = buffer instanceof boolean[] && ((boolean[]) buffer).length >= length ? (boolean[]) buffer : new boolean[length];
        for (int i = 0; i < length; i++) result[i] = array.getBoolean(i);
        return result;
      }
      case V8Value.STRING: {
        String[] result = buffer instanceof String[] && ((String[]) buffer).length >= length ? (String[]) buffer : new String[length];
        for (int i = 0; i < length; i++) result[i] = array.getString(i);
        return result;
      }
      default:
        throw new IllegalArgumentException("Unsupported type " + type);
    }
  }
}
