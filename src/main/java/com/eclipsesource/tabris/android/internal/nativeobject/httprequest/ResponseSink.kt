/*
 * Forwards response bytes to a delegate sink while counting them, and posts "downloadProgress"
 * events at most once every 500 ms. An unknown length (-1) is reported as total 0 with
 * lengthComputable false.
 */
package com.eclipsesource.tabris.android.internal.nativeobject.httprequest

import android.os.Handler
import com.eclipsesource.tabris.android.internal.toolkit.util.WallClock
import okio.Buffer
import okio.ForwardingSink
import okio.Sink
import java.io.IOException

internal class ResponseSink(delegate: Sink,
                            contentLength: Long,
                            private val httpRequest: HttpRequest,
                            private val handler: Handler,
                            private val wallClock: WallClock)
  : ForwardingSink(delegate) {

  private var loaded = 0L
  private val total = if (contentLength == -1L) 0L else contentLength
  private val lengthComputable = contentLength != -1L
  /**
   * The first notification can only come 500 ms after construction.
   */
  private var notifyTime = wallClock.currentTime

  @Throws(IOException::class)
  override fun write(source: Buffer, byteCount: Long) {
    super.write(source, byteCount)
    loaded += byteCount
    val time = wallClock.currentTime
    // throttle progress notifications
    if (time - notifyTime >= 500L) {
      notifyTime = time
      notifyProgress()
    }
  }

  private fun notifyProgress() {
    // The map is built on the writing thread, so it captures the counts at this moment and not
    // when the handler runs.
    val properties = mapOf<String, Any>("loaded" to loaded, "total" to total, "lengthComputable" to lengthComputable)
    handler.post { httpRequest.notifyEvent("downloadProgress", properties) }
  }

}
