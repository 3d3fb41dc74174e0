/*
 * Receives OkHttp's result for one HttpRequest. On a response it posts a "headers" state, then
 * "loading", then reads the body through a StreamLoader and hands the value to
 * notifyStateChangedFinished. On failure it posts "timeout" or "error". Every state is posted to
 * the scope's handler, so states reach the script in the order they are posted, and none are sent
 * after bridge shutdown.
 */
package com.eclipsesource.tabris.android.internal.nativeobject.httprequest

import com.eclipsesource.tabris.android.Scope
import com.eclipsesource.tabris.android.internal.toolkit.util.WallClock
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response
import java.io.IOException
import java.io.InputStream
import java.net.SocketTimeoutException
import java.util.zip.GZIPInputStream
import javax.net.ssl.SSLHandshakeException
import kotlin.text.Charsets.UTF_8

internal class HttpRequestCallback(private val scope: Scope,
                                   val httpRequest: HttpRequest,
                                   private val wallClock: WallClock = WallClock()) : Callback {

  override fun onResponse(call: Call, response: Response) {
    notifyStateChanged(response.toHeaderParams())
    notifyStateChanged("loading")
    // The body is read here on OkHttp's callback thread. If reading fails, an "error" state is
    // posted and "finished" still follows, with a null response.
    val responseBody = response.getResponseValue()
    httpRequest.notifyStateChangedFinished(responseBody)
  }

  /**
   * Repeated headers are joined with ", ", so two Set-Cookie values a and b become "a, b".
   */
  private fun Response.toHeaderParams() = mapOf(
    "state" to "headers",
    "code" to code,
    "message" to message,
    "headers" to headers
      .toMultimap()
      .mapValues { (_, value) -> value.joinToString() })

  private fun Response.getResponseValue(): Any? {
    var result: Any? = null
    try {
      getInputStream()?.let {
        // The charset comes from the body's Content-Type and falls back to UTF-8.
        result = StreamLoader(httpRequest, scope.handler, body?.contentType()?.charset() ?: UTF_8, wallClock,
          getContentLength()).load(it)
      }
    } catch (t: Throwable) {
      notifyStateError(t)
    } finally {
      // Closing in finally releases the connection even when loading throws.
      close()
    }
    return result
  }

  private fun Response.getInputStream() = body?.byteStream()?.let { inputStream ->
    if (isGZipEncoded) {
      inputStream.wrapInGZipStream()
    } else {
      inputStream
    }
  }

  /**
   * If the GZIP header cannot be read, the raw stream is used instead.
   */
  private fun InputStream.wrapInGZipStream() = try {
    GZIPInputStream(this)
  } catch (ex: IOException) {
    this
  }

  private fun Response.getContentLength(): Long {
    // A gzip body decoded to an array buffer has a decompressed size that differs from the header
    // length, so -1 marks it as unknown. For example, a 1000-byte compressed body reports -1. Gzip
    // string responses keep the header length.
    return if (isBinaryGZipEncoded) -1 else body?.contentLength() ?: -1
  }

  private val Response.isBinaryGZipEncoded get() = isGZipEncoded && httpRequest.responseType == ResponseType.ARRAY_BUFFER

  private val Response.isGZipEncoded get() = header("Content-Encoding") == "gzip"

  /**
   * A timeout posts a bare "timeout" state. SSL handshake failures are also logged as a warning
   * before the error is posted.
   */
  override fun onFailure(call: Call, ex: IOException) {
    when (ex) {
      is SocketTimeoutException -> notifyStateChanged("timeout")
      is SSLHandshakeException -> {
        scope.log.warn("Could not establish SSL connection", ex)
        notifyStateError(ex)
      }
      else -> notifyStateError(ex)
    }
  }

  private fun notifyStateError(t: Throwable) {
    notifyStateChanged(mapOf(
      "state" to "error",
      "message" to t.message))
  }

  private fun notifyStateChanged(state: String) {
    notifyStateChanged(mapOf("state" to state))
  }

  private fun notifyStateChanged(params: Map<String, Any?>) {
    scope.let {
      it.handler.postDelayed(
        {
          try {
            if (!it.bridge.shutdown) {
              httpRequest.notifyEvent("stateChanged", params)
            }
          } catch (t: Throwable) {
            it.log.error(t)
          }
        },
        0
      )
    }
  }

}
