// Stand-in for the JS engine binding, backed by Mozilla Rhino: a handle to a JS ArrayBuffer, read like a ByteBuffer.
package com.eclipsesource.v8;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import org.mozilla.javascript.typedarrays.NativeArrayBuffer;

public class V8ArrayBuffer extends V8Value {
  private int position;

  /** A new ArrayBuffer holding a copy of all capacity() bytes of the buffer, whatever its position. */
  public V8ArrayBuffer(V8 v8, ByteBuffer buffer) {
    this(v8, (NativeArrayBuffer) v8.run(cx -> cx.newObject(v8.scope, "ArrayBuffer", new Object[] {buffer.capacity()})));
    // J2V8 instead wraps a direct buffer's memory, so that both sides see later writes.
    ByteBuffer source = buffer.duplicate();
    source.clear();
    source.get(bytes());
  }

  V8ArrayBuffer(V8 v8, NativeArrayBuffer js) {
    super(v8, js);
  }

  // The ArrayBuffer's own storage: JS sees writes to it and the reads below see JS writes.
  private byte[] bytes() {
    return ((NativeArrayBuffer) js()).getBuffer();
  }

  public int capacity() {
    return ((NativeArrayBuffer) js()).getLength();
  }

  public V8ArrayBuffer clear() {
    position = 0;
    return this;
  }

  public int remaining() {
    return capacity() - position;
  }

  public boolean hasRemaining() {
    return remaining() > 0;
  }

  public byte get() {
    if (!hasRemaining()) throw new BufferUnderflowException();
    return bytes()[position++];
  }

  public byte get(int index) {
    if (index < 0 || index >= capacity()) throw new IndexOutOfBoundsException("Index " + index);
    return bytes()[index];
  }

  public V8ArrayBuffer get(byte[] destination) {
    return get(destination, 0, destination.length);
  }

  public V8ArrayBuffer get(byte[] destination, int offset, int length) {
    if (length > remaining()) throw new BufferUnderflowException();
    System.arraycopy(bytes(), position, destination, offset, length);
    position += length;
    return this;
  }
}
