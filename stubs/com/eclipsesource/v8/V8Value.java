// Stand-in for the JS engine binding, backed by Mozilla Rhino: base of all handles to JS values.
package com.eclipsesource.v8;

import java.io.Closeable;
import org.mozilla.javascript.Scriptable;

public abstract class V8Value implements Closeable {
  public static final int NULL = 0, INTEGER = 1, DOUBLE = 2, BOOLEAN = 3, STRING = 4, V8_ARRAY = 5,
      V8_OBJECT = 6, V8_FUNCTION = 7, V8_TYPED_ARRAY = 8, INT_8_ARRAY = 9, V8_ARRAY_BUFFER = 10,
      UNSIGNED_INT_8_CLAMPED_ARRAY = 12, UNDEFINED = 99;

  V8 v8;
  Scriptable js; // null for undefined
  boolean released;

  V8Value(V8 v8, Scriptable js) {
    this.v8 = v8;
    this.js = js;
    if (v8 != null && js != null) v8.notifyReferenceHandlers(this, true);
  }

  public V8 getRuntime() {
    return v8;
  }

  public boolean isUndefined() {
    return js == null;
  }

  public boolean isReleased() {
    return released || v8.released;
  }

  @Override
  public void close() {
    // Closing the runtime itself here only marks it released and leaves its context entered, while
    // J2V8's V8.close releases the runtime.
    if (js == null || released) return;
    released = true;
    if (v8 != this) v8.notifyReferenceHandlers(this, false);
  }

  Scriptable js() {
    if (js == null) throw new V8ResultUndefined();
    if (isReleased()) throw new IllegalStateException("Object released");
    return js;
  }

  @Override
  public boolean equals(Object other) {
    return other instanceof V8Value && ((V8Value) other).js == js;
  }

  @Override
  public int hashCode() {
    return System.identityHashCode(js);
  }
}
