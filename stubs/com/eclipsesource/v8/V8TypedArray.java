// Stand-in for the JS engine binding, backed by Mozilla Rhino: a handle to a JS typed array.
package com.eclipsesource.v8;

import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.typedarrays.NativeArrayBufferView;

public class V8TypedArray extends V8Array {
  /** A view of size elements from byte offset on; type INT_8_ARRAY is an Int8Array, UNSIGNED_INT_8_CLAMPED_ARRAY a Uint8ClampedArray. */
  public V8TypedArray(V8 v8, V8ArrayBuffer buffer, int type, int offset, int size) {
    this(v8, v8.run(cx -> cx.newObject(v8.scope, constructor(type), new Object[] {buffer.js(), offset, size})));
  }

  V8TypedArray(V8 v8, Scriptable js) {
    super(v8, js);
  }

  /**
   * Only these two kinds are built here; J2V8 also builds the wider integer and float typed
   * arrays.
   */
  private static String constructor(int type) {
    switch (type) {
      case INT_8_ARRAY: return "Int8Array";
      case UNSIGNED_INT_8_CLAMPED_ARRAY: return "Uint8ClampedArray";
      default: throw new IllegalArgumentException("Unsupported typed array type " + type);
    }
  }

  public V8ArrayBuffer getBuffer() {
    return new V8ArrayBuffer(v8, ((NativeArrayBufferView) js()).getBuffer());
  }
}
