/*
 * Turns an HTTP response stream into the value handed back for the request: a direct ByteBuffer or
 * a ByteArray for ARRAY_BUFFER responses, otherwise a decoded string. Every read is written
 * through a ResponseSink built from the content length, request, handler and clock.
 */
package com.eclipsesource.tabris.android.internal.nativeobject.httprequest

import android.os.Handler
import com.eclipsesource.tabris.android.internal.ktx.stripUtfBom
import com.eclipsesource.tabris.android.internal.nativeobject.httprequest.ResponseType.ARRAY_BUFFER
import com.eclipsesource.tabris.android.internal.toolkit.util.WallClock
import okio.Sink
import okio.buffer
import okio.sink
import okio.source
import java.io.ByteArrayOutputStream
import java.io.InputStream
import java.nio.ByteBuffer
import java.nio.charset.Charset

internal class StreamLoader(
  private val httpRequest: HttpRequest,
  private val handler: Handler,
  private val charset: Charset = Charsets.UTF_8,
  private val clock: WallClock = WallClock(),
  private val contentLength: Long = -1L
) {

  fun load(inputStream: InputStream): Any {
    // The direct buffer is sized up front, so it is used only when the length is known and fits an
    // Int. The default of -1 falls through to the growable byte array.
    return if (httpRequest.responseType == ARRAY_BUFFER && contentLength in 0..Int.MAX_VALUE.toLong()) {
      readAsByteBuffer(inputStream)
    } else {
      val byteArray = readAsByteArray(inputStream)
        if (httpRequest.responseType == ARRAY_BUFFER) {
          byteArray
        } else {
          // Non-binary responses are decoded with the constructor's charset, UTF-8 by default, and
          // then passed through stripUtfBom.
          byteArray.toString(charset).stripUtfBom()
        }

    }
  }

  private fun readAsByteBuffer(inputStream: InputStream): ByteBuffer {
    // Capacity equals contentLength exactly, so the caller gets a buffer whose position has
    // advanced by the bytes written.
    val buffer = ByteBuffer.allocateDirect(contentLength.toInt())
    ByteBufferSink(buffer).responseSink().buffer().use {
      it.writeAll(inputStream.source())
    }
    return buffer
  }

  private fun readAsByteArray(inputStream: InputStream): ByteArray {
    val byteArrayOutputStream = ByteArrayOutputStream()
    val sink = byteArrayOutputStream.sink().responseSink()
    inputStream.source().use { source ->
      sink.buffer().use {
        it.writeAll(source)
      }
    }
    return byteArrayOutputStream.toByteArray()
  }

  /**
   * Both read paths wrap their destination here, so the ResponseSink sees every byte whichever
   * result type is built.
   */
  private fun Sink.responseSink(): Sink {
    return ResponseSink(this, contentLength, httpRequest, handler, clock)
  }
}
