// Stand-in for the JS engine binding, backed by Mozilla Rhino: a handle to a JS function.
package com.eclipsesource.v8;

import org.mozilla.javascript.Function;
import org.mozilla.javascript.Scriptable;

public class V8Function extends V8Object {
  /** A JS function that calls the callback; Java exceptions thrown by it reach JS as Error objects. */
  public V8Function(V8 v8, JavaCallback callback) {
    this(v8, v8.function("", callback));
  }

  V8Function(V8 v8, Scriptable js) {
    super(v8, js);
  }

  /** Calls the function with the receiver as this (the global object for null); JS errors surface as RhinoExceptions. */
  public Object call(V8Object receiver, V8Array parameters) {
    Function function = (Function) js();
    Scriptable self = receiver == null || receiver.isUndefined() ? v8.scope : receiver.js();
    Object[] args = parameters == null ? new Object[0] : parameters.items();
    return v8.wrap(v8.run(cx -> function.call(cx, v8.scope, self, args)));
  }
}
