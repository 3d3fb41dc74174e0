package com.eclipsesource.tabris.android.internal.nativeobject.httprequest

import android.net.Uri
import com.eclipsesource.tabris.android.Scope
import com.eclipsesource.tabris.android.internal.ktx.asByteBuffer
import com.eclipsesource.tabris.android.internal.ktx.toV8ArrayBuffer
import com.eclipsesource.v8.V8ArrayBuffer
import okhttp3.Call
import okhttp3.MediaType
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.internal.http.HttpMethod
import okio.BufferedSink
import java.net.URL
import java.nio.ByteBuffer
import java.util.concurrent.TimeUnit.MILLISECONDS

internal open class HttpRequest(private val scope: Scope) {

  open val requestBuilder = Request.Builder()
  private var url: String? = null
  private var call: Call? = null
  open var responseType: ResponseType = ResponseType.STRING
  var timeout: Long? = null

  fun setMethodAndData(method: String, data: String) {
    // A null media type means the string is encoded as UTF-8 and no Content-Type header comes from
    // the body. OkHttp's method() throws if the method cannot take a body (for example GET), and
    // HttpRequestHandler turns that into an "error" state.
    requestBuilder.method(method, data.toRequestBody(null))
  }

  fun setMethodAndData(method: String, arrayBuffer: V8ArrayBuffer) {
    // The whole capacity of the buffer is used as the Content-Length.
    val length = arrayBuffer.capacity().toLong()
    val buffer = arrayBuffer.asByteBuffer()
    val requestBody = V8ArrayBufferRequestBody(length, buffer)
    requestBuilder.method(method, requestBody)
  }

  /**
   * Streams the bytes of a V8 ArrayBuffer straight to the connection, with a fixed length and no
   * content type.
   */
  private class V8ArrayBufferRequestBody(
    private val length: Long,
    private val byteBuffer: ByteBuffer
  ) : RequestBody() {

    override fun contentLength() = length

    override fun contentType(): MediaType? {
      return null
    }

    override fun writeTo(sink: BufferedSink) {
      sink.write(byteBuffer)
    }
  }

  fun setMethod(method: String) {
    var requestBody: RequestBody? = null
    // ensure that always a content length is set for methods that require it
    if (HttpMethod.requiresRequestBody(method)) {
      // An empty body gives, for example, a POST with no data an explicit length of 0 rather than
      // a null body, which OkHttp rejects for such methods.
      requestBody = byteArrayOf().toRequestBody()
    }
    requestBuilder.method(method, requestBody)
  }

  fun setUrl(url: String) {
    // Relative URLs are resolved against the scope's uriBuilder. Absolute non-asset URLs are
    // passed to java.net.URL only so that a malformed URL or unknown protocol throws before it is
    // stored.
    if (Uri.parse(url).isAbsolute) {
      if (!url.startsWith("file:///android_asset/")) {
        // Validate URL
        URL(url)
      }
      this.url = url
    } else {
      this.url = scope.uriBuilder.build(url).toString()
    }
  }

  fun setHeader(key: String, value: String) {
    requestBuilder.header(key, value)
  }

  fun send() {
    url?.let { url ->
      if (url.startsWith("file:///android_asset/")) {
        createAssetLoader().load(url.removePrefix("file:///android_asset/"))
      } else {
        val request = requestBuilder
          .url(url)
          .tag(HttpRequest::class.java, this)
          .build()
        executeHttpRequest(request)
      }
    }
  }

  internal open fun createAssetLoader() = AssetLoader(scope, this)

  internal open fun executeHttpRequest(request: Request) {
    // With a timeout set, a derived client applies the same millisecond value to the connect, read
    // and write timeouts. newBuilder shares the base client's pools. Without a timeout, the shared
    // client is used unchanged.
    val client = timeout?.let {
      scope.httpClient.okHttpClient.newBuilder().connectTimeout(it, MILLISECONDS).readTimeout(it, MILLISECONDS)
        .writeTimeout(it, MILLISECONDS).build()
    } ?: scope.httpClient.okHttpClient
    val call = client.newCall(request)
    call.enqueue(HttpRequestCallback(scope, this))
    // The call is stored only after enqueue, so cancel() before send() does nothing.
    this.call = call
  }

  open fun notifyStateChangedFinished(value: Any?) {
    scope.let {
      // Posted to the scope's handler so that conversion and notification run on that thread. The
      // event is dropped once the bridge has shut down. ByteBuffer and ByteArray results become
      // V8ArrayBuffers, while strings and null pass through unchanged.
      it.handler.postDelayed(
        {
          try {
            if (!it.bridge.shutdown) {
              val result = when (value) {
                is ByteBuffer -> value.toV8ArrayBuffer(scope)
                is ByteArray -> value.toV8ArrayBuffer(scope)
                else -> value
              }
              notifyEvent("stateChanged", mapOf("state" to "finished", "response" to result))
            }
          } catch (t: Throwable) {
            scope.log.error(t)
          }

        },
        0
      )
    }
  }

  open fun notifyStateChange(state: String) {
    notifyEvent("stateChanged", mapOf("state" to state))
  }

  open fun notifyEvent(event: String, arguments: Map<String, Any?>) {
    scope.remoteObject(this)?.notify(event, arguments)
  }

  open fun cancel() = call?.cancel()
}
