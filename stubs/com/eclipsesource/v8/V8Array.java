// Stand-in for the JS engine binding, backed by Mozilla Rhino: a handle to a JS array (or typed array).
package com.eclipsesource.v8;

import java.util.List;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;
import org.mozilla.javascript.Undefined;

/**
 * getInteger here accepts any element that is a number and truncates it, so 2.7 gives 2, where
 * J2V8 throws V8ResultUndefined for a value that is not an integer.
 */
public class V8Array extends V8Object {
  public V8Array(V8 v8) {
    this(v8, v8.run(cx -> cx.newArray(v8.scope, 0)));
  }

  V8Array(V8 v8, Scriptable js) {
    super(v8, js);
  }

  public int length() {
    return ((List<?>) js()).size();
  }

  Object raw(int index) {
    Scriptable o = js();
    Object value = v8.run(cx -> ScriptableObject.getProperty(o, index));
    return value == Scriptable.NOT_FOUND ? Undefined.instance : value;
  }

  Object[] items() {
    Object[] items = new Object[length()];
    for (int i = 0; i < items.length; i++) items[i] = raw(i);
    return items;
  }

  /** Converts like V8Object.get(String). */
  public Object get(int index) {
    return v8.wrap(raw(index));
  }

  public String getString(int index) {
    return as(get(index), String.class);
  }

  public int getInteger(int index) {
    return as(get(index), Number.class).intValue();
  }

  public double getDouble(int index) {
    return as(get(index), Number.class).doubleValue();
  }

  public boolean getBoolean(int index) {
    return as(get(index), Boolean.class);
  }

  public V8Object getObject(int index) {
    return as(get(index), V8Object.class);
  }

  public V8Array getArray(int index) {
    return as(get(index), V8Array.class);
  }

  public int getType(int index) {
    Object value = get(index);
    if (value == null) return NULL;
    if (value instanceof Integer) return INTEGER;
    if (value instanceof Double) return DOUBLE;
    if (value instanceof Boolean) return BOOLEAN;
    if (value instanceof String) return STRING;
    if (value instanceof V8ArrayBuffer) return V8_ARRAY_BUFFER;
    if (((V8Value) value).isUndefined()) return UNDEFINED;
    if (value instanceof V8TypedArray) return V8_TYPED_ARRAY;
    return value instanceof V8Array ? V8_ARRAY : value instanceof V8Function ? V8_FUNCTION : V8_OBJECT;
  }

  public String[] getStrings(int index, int length) {
    String[] strings = new String[length];
    for (int i = 0; i < length; i++) strings[i] = getString(index + i);
    return strings;
  }

  public V8Array push(String value) {
    return pushJs(value);
  }

  public V8Array push(int value) {
    return pushJs(value);
  }

  public V8Array push(double value) {
    return pushJs(value);
  }

  public V8Array push(boolean value) {
    return pushJs(value);
  }

  public V8Array push(V8Value value) {
    return pushJs(v8.toJs(value));
  }

  V8Array pushJs(Object jsValue) {
    Scriptable o = js();
    v8.run(cx -> { ScriptableObject.putProperty(o, length(), jsValue); return null; });
    return this;
  }
}
