/*
 * An okio sink that copies every written byte into a ByteBuffer. Flush and close do nothing, and
 * there is no timeout.
 */
package com.eclipsesource.tabris.android.internal.nativeobject.httprequest

import java.nio.ByteBuffer
import okio.Buffer
import okio.Sink
import okio.Timeout

/**
 * Writes into the given buffer through a duplicate, so the buffer keeps its position and hands
 * on every byte written.
 */
internal class ByteBufferSink(buffer: ByteBuffer) : Sink {

  /**
   * The duplicate has its own position, which starts where the given buffer's position was.
   */
  private val target = buffer.duplicate()

  override fun write(source: Buffer, byteCount: Long) {
    target.put(source.readByteArray(byteCount))
  }

  override fun flush() {}

  override fun timeout() = Timeout.NONE

  override fun close() {}

}
