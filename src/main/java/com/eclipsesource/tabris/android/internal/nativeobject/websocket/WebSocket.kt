/*
 * Connects an OkHttp WebSocket to a JavaScript-side remote object. connect builds the upgrade
 * request and opens the socket, and OkHttp then calls the listener methods on its own threads.
 * Each callback posts an "open", "message", "error" or "close" notification to scope.handler,
 * which sends it only while the bridge is not shut down. The socket field is set in onOpen and
 * cleared on failure or close, and every write to it holds the scope lock that send and close also
 * take on executor threads. Until onOpen runs, socket is null, so send drops its data.
 */
package com.eclipsesource.tabris.android.internal.nativeobject.websocket

import com.eclipsesource.tabris.android.Scope
import com.eclipsesource.tabris.android.internal.ktx.toV8ArrayBuffer
import java.io.EOFException
import java.nio.ByteBuffer
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit
import okhttp3.Request
import okhttp3.Response
import okhttp3.WebSocketListener
import okio.ByteString
import okio.ByteString.Companion.toByteString

open class WebSocket(
    private val scope: Scope,
    private val executorService: ExecutorService = Executors.newCachedThreadPool()
) : WebSocketListener() {

  var binaryType = BinaryType.BLOB
  private var socket: okhttp3.WebSocket? = null

  /**
   * Reports the bytes OkHttp has queued but not yet sent, and 0 when there is no socket, before
   * open or after failure or close.
   */
  open val bufferedAmount: Long get() = socket?.queueSize() ?: 0L

  fun connect(url: String, protocols: Array<String>) {
    // The socket is assigned only in onOpen, so this check rejects connect only once a connection
    // has opened.
    if (socket != null) {
      throw IllegalStateException("The WebSocket is already connected")
    }
    openSocket(createRequest(url, protocols))
  }

  /**
   * newBuilder derives a client from the shared one, so the zero read timeout applies only here.
   * The returned socket is not kept; onOpen stores it.
   */
  internal open fun openSocket(request: Request) {
    // a read timeout of 0 keeps the long-lived connection open
    scope.httpClient.okHttpClient.newBuilder()
        .readTimeout(0, TimeUnit.MILLISECONDS)
        .build()
        .newWebSocket(request, this)
  }

  private fun createRequest(url: String, protocols: Array<String>): Request {
    val requestBuilder = Request.Builder()
    requestBuilder.url(url)
    // Protocols are joined with ", ", so ["chat", "v2"] becomes "chat, v2". No protocols send no header.
    if (protocols.isNotEmpty()) requestBuilder.addHeader("Sec-WebSocket-Protocol", protocols.joinToString())
    return requestBuilder.build()
  }

  override fun onOpen(webSocket: okhttp3.WebSocket, response: Response) {
    // This takes the same lock as send and close, so their executor threads see the new socket.
    synchronized(scope) {
      socket = webSocket
    }
    // A zero-delay post moves the JavaScript notification off OkHttp's thread onto the scope
    // handler. bridge.shutdown is checked when the task runs, and errors from the JavaScript side
    // are logged instead of reaching OkHttp.
    scope.handler.postDelayed({
      scope.run {
        try {
          if (!bridge.shutdown) {
            remoteObject(this@WebSocket)?.notify("open", mapOf(
                "protocol" to response.header("Sec-WebSocket-Protocol"),
                "extensions" to response.header("Sec-WebSocket-Extensions")))
          }
        } catch (ex: Throwable) {
          log.error(ex)
        }
      }
    }, 0)
  }

  override fun onFailure(webSocket: okhttp3.WebSocket, t: Throwable, response: Response?) {
    scope.handler.postDelayed({
      scope.run {
        try {
          if (!bridge.shutdown) {
            // An EOFException, where the stream ended during the handshake, is reported as an
            // unreachable server. Other failures pass their own message, which may be null.
            val message = if (t is EOFException) "Could not reach server" else t.message
            remoteObject(this@WebSocket)?.notify("error", "data", message)
          }
        } catch (ex: Throwable) {
          log.error(ex)
        }
      }
    }, 0)
    // This is posted after the error task on the same handler, so JavaScript gets "error" and then
    // "close" with code 1006 and wasClean false.
    synchronized(scope) {
      scope.run {
        handler.postDelayed({
          scope.run {
            try {
              if (!bridge.shutdown) {
                remoteObject(this@WebSocket)?.notify("close", mapOf("code" to 1006, "reason" to null, "wasClean" to false))
              }
            } catch (ex: Throwable) {
              log.error(ex)
            }
          }
        }, 0)
      }
      // Clearing the socket turns later send and close calls into no-ops.
      socket = null
    }
  }

  override fun onMessage(webSocket: okhttp3.WebSocket, text: String) {
    notifyMessage(text)
  }

  override fun onMessage(webSocket: okhttp3.WebSocket, bytes: ByteString) {
    // Binary frames are converted to a V8 array buffer before posting; text frames are passed on
    // as strings.
    notifyMessage(bytes.toByteArray().toV8ArrayBuffer(scope))
  }

  private fun notifyMessage(data: Any) {
    scope.handler.postDelayed({
      scope.run {
        try {
          if (!bridge.shutdown) {
            remoteObject(this@WebSocket)?.notify("message", "data", data)
          }
        } catch (ex: Throwable) {
          log.error(ex)
        }
      }
    }, 0)
  }

  override fun onClosing(webSocket: okhttp3.WebSocket, code: Int, reason: String) {
    // Replying to the peer's close frame with 1000 completes the closing handshake, after which
    // OkHttp calls onClosed.
    webSocket.close(1000, null)
  }

  override fun onClosed(webSocket: okhttp3.WebSocket, code: Int, reason: String) {
    scope.handler.postDelayed({
      scope.run {
        try {
          if (!bridge.shutdown) {
            // Both close frames were exchanged, so the close is reported as clean with the peer's
            // code and reason.
            remoteObject(this@WebSocket)?.notify("close", mapOf("code" to code, "reason" to reason, "wasClean" to true))
          }
        } catch (ex: Throwable) {
          log.error(ex)
        }
      }
    }, 0)
  }

  /**
   * The work runs on the executor so the caller never blocks on the scope lock or on OkHttp.
   */
  open fun send(data: ByteBuffer) {
    executorService.execute {
      synchronized(scope) {
        try {
          socket?.send(data.toByteString())
        } catch (e: Exception) {
          scope.log.error("Could not send message with binary data via WebSocket", e)
          // close also queues its work on the executor, so it runs after this task releases the
          // lock.
          close(0, null)
        }
      }
    }
  }

  open fun send(data: String) {
    executorService.execute {
      synchronized(scope) {
        try {
          socket?.send(data)
        } catch (e: Exception) {
          scope.log.error("Could not send message with text data via WebSocket", e)
          close(0, null)
        }
      }
    }
  }

  open fun close(code: Int, reason: String?) {
    executorService.execute {
      synchronized(scope) {
        try {
          // The JavaScript "close" event comes later from onClosed. Clearing the socket now makes
          // further sends no-ops while the handshake is still running.
          socket?.close(code, reason)
          socket = null
        } catch (e: Exception) {
          // OkHttp rejects invalid close codes by throwing. So close(0, null) after a failed send
          // ends here, and JavaScript still receives an abnormal 1006 close.
          scope.log.error("Could not close WebSocket", e)
          scope.run {
            handler.postDelayed({
              scope.run {
                try {
                  if (!bridge.shutdown) {
                    remoteObject(this@WebSocket)?.notify("close", mapOf("code" to 1006, "reason" to null, "wasClean" to false))
                  }
                } catch (ex: Throwable) {
                  log.error(ex)
                }
              }
            }, 0)
          }
        }
      }
    }
  }
}
