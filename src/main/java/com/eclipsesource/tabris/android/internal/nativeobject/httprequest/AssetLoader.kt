/*
 * Reads the whole asset first, then reports headers (code 200, empty headers), loading and the
 * finished response in that order. An IOException reports a single error event with its message
 * instead.
 */
package com.eclipsesource.tabris.android.internal.nativeobject.httprequest

import com.eclipsesource.tabris.android.Scope
import java.io.IOException

/**
 * Serves a request for a file:///android_asset/ url from the app's assets, with the same state
 * sequence as a request over the network.
 */
internal class AssetLoader(private val scope: Scope, private val httpRequest: HttpRequest) {

  fun load(path: String) {
    try {
      // use closes the asset stream even when loading throws.
      val response = scope.context.assets.open(path).use { StreamLoader(httpRequest, scope.handler).load(it) }
      notifyStateChanged(mapOf("state" to "headers", "code" to 200, "message" to "OK", "headers" to emptyMap<String, String>()))
      notifyStateChanged(mapOf("state" to "loading"))
      httpRequest.notifyStateChangedFinished(response)
    } catch (e: IOException) {
      notifyStateChanged(mapOf("state" to "error", "message" to e.message))
    }
  }

  private fun notifyStateChanged(params: Map<String, Any?>) {
    scope.handler.post {
      // Events run later on the handler's thread, so they are dropped if the bridge has shut down
      // by then.
      if (!scope.bridge.shutdown) {
        httpRequest.notifyEvent("stateChanged", params)
      }
    }
  }

}
