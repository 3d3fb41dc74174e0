/*
 * Maps the JavaScript type "tabris.WebSocket" onto WebSocket instances. create reads url and the
 * protocol array and connects at once, and call routes "send" and "close" to their helpers.
 * destroy closes the socket with code 1000, and binaryType and bufferedAmount are exposed as
 * properties.
 */
package com.eclipsesource.tabris.android.internal.nativeobject.websocket

import com.eclipsesource.tabris.android.ObjectHandler
import com.eclipsesource.tabris.android.Property
import com.eclipsesource.tabris.android.Scope
import com.eclipsesource.tabris.android.internal.ktx.asByteBuffer
import com.eclipsesource.tabris.android.internal.ktx.getIntegerOrNull
import com.eclipsesource.v8.V8ArrayBuffer
import com.eclipsesource.v8.V8Object
import com.eclipsesource.v8.V8TypedArray

@Suppress("TooManyFunctions")
open class WebSocketHandler(private val scope: Scope) : ObjectHandler<WebSocket> {

  override val type = "tabris.WebSocket"
  override val createProperties = listOf("url", "protocol")
  override val properties = listOf<Property<WebSocket, *>>(BinaryTypeProperty, BufferedAmountProperty)

  override fun create(id: String, properties: V8Object): WebSocket {
    val webSocket = WebSocket(scope)
    val url = properties.getString("url")
    val array = properties.getArray("protocol")
    // All elements of the protocol array are read as strings; an empty array sends no protocol
    // header.
    val protocols = array.getStrings(0, array.length())
    connect(webSocket, url, protocols)
    return webSocket
  }

  internal fun connect(webSocket: WebSocket, url: String, protocols: Array<String>) {
    webSocket.connect(url, protocols)
  }

  override fun destroy(webSocket: WebSocket) {
    webSocket.close(1000, null)
  }

  /**
   * Any method name other than "send" or "close" is ignored, and every call returns null.
   */
  override fun call(webSocket: WebSocket, method: String, properties: V8Object): Any? {
    if (method == "send") {
      send(webSocket, properties)
    } else if (method == "close") {
      close(webSocket, properties)
    }
    return null
  }

  private fun send(webSocket: WebSocket, properties: V8Object) {
    // Array buffers and typed arrays are sent as binary; for a typed array, the view's backing
    // buffer is sent. Strings are sent as text, and any other data type is ignored without error.
    when (val data = properties["data"]) {
      is V8ArrayBuffer -> {
        webSocket.send(data.asByteBuffer())
      }
      is V8TypedArray -> {
        webSocket.send(data.buffer.asByteBuffer())
      }
      is String -> {
        webSocket.send(data)
      }
    }
  }

  private fun close(webSocket: WebSocket, properties: V8Object) {
    // A missing code defaults to 1000, the normal closure code.
    val code = properties.getIntegerOrNull("code") ?: 1000
    webSocket.close(code, properties.getString("reason"))
  }
}
