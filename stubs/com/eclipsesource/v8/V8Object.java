// Stand-in for the JS engine binding, backed by Mozilla Rhino: a handle to a JS object (a Rhino Scriptable).
package com.eclipsesource.v8;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Arrays;
import org.mozilla.javascript.Context;
import org.mozilla.javascript.Function;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;
import org.mozilla.javascript.Undefined;

/**
 * In this stub getInteger accepts any property that holds a JS number and truncates it through
 * Number.intValue, so a value of 2.7 gives 2 and -2.7 gives -2. J2V8 instead throws
 * V8ResultUndefined when the value is not an integer.
 */
public class V8Object extends V8Value {
  public V8Object(V8 v8) {
    this(v8, v8.run(cx -> cx.newObject(v8.scope)));
  }

  V8Object(V8 v8, Scriptable js) {
    super(v8, js);
  }

  Object raw(String key) {
    Scriptable o = js();
    Object value = v8.run(cx -> ScriptableObject.getProperty(o, key));
    return value == Scriptable.NOT_FOUND ? Undefined.instance : value;
  }

  /** Returns String, Integer, Double, Boolean, a handle, null for JS null, an undefined V8Object for undefined. */
  public Object get(String key) {
    return v8.wrap(raw(key));
  }

  public String getString(String key) {
    return as(get(key), String.class);
  }

  public int getInteger(String key) {
    return as(get(key), Number.class).intValue();
  }

  public double getDouble(String key) {
    return as(get(key), Number.class).doubleValue();
  }

  public boolean getBoolean(String key) {
    return as(get(key), Boolean.class);
  }

  public V8Object getObject(String key) {
    return as(get(key), V8Object.class);
  }

  public V8Array getArray(String key) {
    return as(get(key), V8Array.class);
  }

  static <T> T as(Object value, Class<T> type) {
    if (value == null && type != Number.class && type != Boolean.class) return null;
    if (!type.isInstance(value) || value instanceof V8Value && ((V8Value) value).isUndefined()) {
      throw new V8ResultUndefined();
    }
    return type.cast(value);
  }

  public String[] getKeys() {
    Scriptable o = js();
    return Arrays.stream(o.getIds()).map(String::valueOf).toArray(String[]::new);
  }

  public V8Object add(String key, String value) {
    return put(key, value);
  }

  public V8Object add(String key, int value) {
    return put(key, value);
  }

  public V8Object add(String key, double value) {
    return put(key, value);
  }

  public V8Object add(String key, boolean value) {
    return put(key, value);
  }

  public V8Object add(String key, V8Value value) {
    return put(key, v8.toJs(value));
  }

  V8Object put(String key, Object jsValue) {
    Scriptable o = js();
    v8.run(cx -> { ScriptableObject.putProperty(o, key, jsValue); return null; });
    return this;
  }

  public void registerJavaMethod(JavaCallback callback, String jsFunctionName) {
    put(jsFunctionName, v8.function(jsFunctionName, callback));
  }

  public void registerJavaMethod(JavaVoidCallback callback, String jsFunctionName) {
    registerJavaMethod((JavaCallback) (receiver, parameters) -> {
      callback.invoke(receiver, parameters);
      return v8.undefined;
    }, jsFunctionName);
  }

  /** Calls the public method of the receiver; String parameters get the JS string form of the argument. */
  public void registerJavaMethod(Object receiver, String methodName, String jsFunctionName, Class<?>[] parameterTypes) {
    Method method;
    try {
      method = receiver.getClass().getMethod(methodName, parameterTypes);
    } catch (NoSuchMethodException e) {
      throw new IllegalArgumentException(e);
    }
    registerJavaMethod((JavaCallback) (self, parameters) -> {
      Object[] args = new Object[parameterTypes.length];
      for (int i = 0; i < args.length; i++) {
        args[i] = parameterTypes[i] == String.class ? Context.toString(parameters.raw(i)) : parameters.get(i);
      }
      try {
        Object result = method.invoke(receiver, args);
        return method.getReturnType() == void.class ? v8.undefined : result;
      } catch (InvocationTargetException e) {
        throw e.getCause() instanceof RuntimeException ? (RuntimeException) e.getCause() : new RuntimeException(e.getCause());
      } catch (IllegalAccessException e) {
        throw new IllegalStateException(e);
      }
    }, jsFunctionName);
  }

  /** Calls the function held by property name with this object as receiver; JS errors surface as RhinoExceptions. */
  public Object executeFunction(String name, V8Array parameters) {
    Scriptable o = js();
    Object[] args = parameters == null ? new Object[0] : parameters.items();
    return v8.wrap(v8.run(cx -> {
      Object function = ScriptableObject.getProperty(o, name);
      if (!(function instanceof Function)) throw new IllegalArgumentException(name + " is not a function");
      return ((Function) function).call(cx, v8.scope, o, args);
    }));
  }

  public void executeVoidFunction(String name, V8Array parameters) {
    executeFunction(name, parameters);
  }
}
