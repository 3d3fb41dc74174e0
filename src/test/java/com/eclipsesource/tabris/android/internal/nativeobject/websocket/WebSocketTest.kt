package com.eclipsesource.tabris.android.internal.nativeobject.websocket

import com.eclipsesource.tabris.android.TabrisActivity
import com.eclipsesource.tabris.android.TestApp
import com.eclipsesource.tabris.android.eval
import com.eclipsesource.tabris.android.unknownProperties
import com.eclipsesource.tabris.android.internal.nativeobject.httprequest.await
import okhttp3.WebSocket
import okhttp3.WebSocketListener
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okio.ByteString
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * connect(protocols) opens a socket and keeps its events in log: open with the protocol, each
 * message (an ArrayBuffer as a list of its bytes), error, and close with code, reason and wasClean.
 */
private const val CONNECT = """
  var log = [];
  function connect(url, protocols) {
    var id = tabris.create('tabris.WebSocket', {url: url, protocol: protocols});
    tabris.on(id, 'open', function(e) { log.push('open ' + e.protocol); });
    tabris.on(id, 'message', function(e) {
      log.push('message ' + (e.data instanceof ArrayBuffer ? Array.from(new Uint8Array(e.data)) : e.data));
    });
    tabris.on(id, 'error', function(e) { log.push('error'); });
    tabris.on(id, 'close', function(e) { log.push('close ' + e.code + ' ' + e.reason + ' ' + e.wasClean); });
    return id;
  }
"""

@RunWith(RobolectricTestRunner::class)
class WebSocketTest {

  private val server = MockWebServer()

  @After
  fun tearDown() = server.shutdown()

  private fun start(listener: WebSocketListener, protocols: String = "['chat', 'v2']"): TabrisActivity {
    server.enqueue(MockResponse().withWebSocketUpgrade(listener).addHeader("Sec-WebSocket-Protocol", "chat"))
    val activity = TestApp.start(CONNECT)
    activity.eval("var ws = connect('${server.url("/").toString().replace("http", "ws")}', $protocols)")
    activity.await("log.length > 0")
    return activity
  }

  @Test
  fun sendsAndReceivesTextAndBinaryThenClosesCleanly() {
    val activity = start(object : WebSocketListener() {
      override fun onMessage(webSocket: WebSocket, text: String) { webSocket.send("re: $text") }
      override fun onMessage(webSocket: WebSocket, bytes: ByteString) { webSocket.send(bytes) }
      override fun onClosing(webSocket: WebSocket, code: Int, reason: String) { webSocket.close(code, reason) }
    })

    activity.eval("tabris.nativeBridge.set(ws, {binaryType: 'arraybuffer'})")
    activity.eval("tabris.nativeBridge.call(ws, 'send', {data: 'hi'})")
    activity.await("log.length > 1")
    activity.eval("tabris.nativeBridge.call(ws, 'send', {data: new Uint8Array([1, 255]).buffer})")
    activity.await("log.length > 2")
    val properties = activity.eval("[tabris.nativeBridge.get(ws, 'binaryType'), tabris.nativeBridge.get(ws, 'bufferedAmount')].join()")
    activity.eval("tabris.nativeBridge.call(ws, 'close', {code: 4000, reason: 'bye'})")
    activity.await("log.length > 3")

    assertEquals("open chat|message re: hi|message 1,255|close 4000 bye true", activity.eval("log.join('|')"))
    assertEquals("arraybuffer,0", properties)
    assertEquals(listOf<String>(), unknownProperties())
    assertEquals("chat, v2", server.takeRequest().getHeader("Sec-WebSocket-Protocol"))
  }

  @Test
  fun reportsErrorThenUncleanCloseWhenTheServerIsGone() {
    val activity = start(object : WebSocketListener() {}, "[]")
    val request = server.takeRequest()

    server.shutdown()
    activity.await("log.length > 2")

    assertEquals("open chat|error|close 1006 null false", activity.eval("log.join('|')"))
    assertEquals(null, request.getHeader("Sec-WebSocket-Protocol"))
  }

}
