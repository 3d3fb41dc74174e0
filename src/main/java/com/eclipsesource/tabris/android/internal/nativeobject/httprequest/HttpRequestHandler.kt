/*
 * Connects script objects of type tabris.HttpRequest to HttpRequest instances. create returns an
 * empty request. "send" copies the properties onto it in a fixed order (method and body, URL,
 * headers, timeout, response type) and then sends it. "abort" cancels the call and reports
 * "aborted", and destroy only cancels. Any exception during setup or sending becomes an "error"
 * state with no message.
 */
package com.eclipsesource.tabris.android.internal.nativeobject.httprequest

import com.eclipsesource.tabris.android.ObjectHandler
import com.eclipsesource.tabris.android.Scope
import com.eclipsesource.tabris.android.internal.ktx.getLongOrNull
import com.eclipsesource.tabris.android.internal.ktx.getObjectOrNull
import com.eclipsesource.tabris.android.internal.ktx.getOrNull
import com.eclipsesource.tabris.android.internal.ktx.getStringOrNull
import com.eclipsesource.v8.V8ArrayBuffer
import com.eclipsesource.v8.V8Object
import com.eclipsesource.v8.V8TypedArray
import java.net.URI

internal class HttpRequestHandler(private val scope: Scope) : ObjectHandler<HttpRequest> {

  override val type = "tabris.HttpRequest"

  override fun create(id: String, properties: V8Object): HttpRequest {
    return HttpRequest(scope)
  }

  /**
   * Unknown method names are ignored and return null.
   */
  override fun call(httpRequest: HttpRequest, method: String, properties: V8Object) =
    when (method) {
      "send" -> sendRequest(httpRequest, properties)
      "abort" -> cancelRequest(httpRequest)
      else -> null
    }

  private fun sendRequest(httpRequest: HttpRequest, properties: V8Object) {
    try {
      setMethodAndData(httpRequest, properties)
      setUrl(httpRequest, properties)
      setHeaders(httpRequest, properties)
      setTimeout(httpRequest, properties)
      setResponseType(httpRequest, properties)
      httpRequest.send()
    } catch (ex: Exception) {
      // This catches exceptions from every step, such as an invalid URI, a non-string header value
      // or a body OkHttp rejects for the method.
      httpRequest.notifyStateChange("error")
    }
  }

  private fun setMethodAndData(httpRequest: HttpRequest, properties: V8Object) {
    val method = properties.getString("method")

    // For a typed array, its whole backing buffer is sent.
    when (val data = properties.getOrNull("data")) {
      is String -> httpRequest.setMethodAndData(method, data)
      is V8ArrayBuffer -> httpRequest.setMethodAndData(method, data)
      is V8TypedArray -> httpRequest.setMethodAndData(method, data.buffer)
      else -> httpRequest.setMethod(method)
    }
  }

  private fun setUrl(httpRequest: HttpRequest, properties: V8Object) {
    val url = properties.getString("url")
    // java.net.URI throws URISyntaxException, for example on a space, before HttpRequest.setUrl
    // runs its own checks.
    URI(url) // verify uri
    httpRequest.setUrl(url)
  }

  private fun setHeaders(httpRequest: HttpRequest, properties: V8Object) {
    val headers = properties.getObjectOrNull("headers")
    if (headers != null) {
      for (key in headers.keys) {
        // header() replaces an earlier value for the same name, and a non-string value throws
        // ClassCastException.
        httpRequest.setHeader(key, headers.get(key) as String)
      }
    }
  }

  private fun setTimeout(httpRequest: HttpRequest, properties: V8Object) {
    // An absent timeout stays null, so the shared client's timeouts apply.
    httpRequest.timeout = properties.getLongOrNull("timeout")
  }

  private fun setResponseType(httpRequest: HttpRequest, properties: V8Object) {
    properties.getStringOrNull("responseType")?.let {
      httpRequest.responseType =
        if ("arraybuffer" == it) ResponseType.ARRAY_BUFFER else ResponseType.STRING
    }
  }

  private fun cancelRequest(httpRequest: HttpRequest) {
    httpRequest.cancel()
    // "aborted" is reported even when no call was ever enqueued.
    httpRequest.notifyStateChange("aborted")
  }

  override fun destroy(httpRequest: HttpRequest) {
    httpRequest.cancel()
  }

}
