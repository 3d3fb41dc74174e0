/*
 * Lets page script post messages that surface as events on the web view's JS object.
 */
package com.eclipsesource.tabris.android.internal.nativeobject.webview

import android.webkit.JavascriptInterface
import com.eclipsesource.tabris.android.Scope

/**
 * The page's window.parent: its postMessage sends "message" with the data and the origin.
 */
class WindowJsInterface(private val scope: Scope, private val webView: TabrisWebView) {

  // The page calls in on a thread of its own.
  @JavascriptInterface
  fun postMessage(data: String, origin: String) {
    // Runs the notify on the handler's thread, not the page's.
    scope.handler.post {
      scope.remoteObject(webView)?.notify("message", mapOf("data" to data, "origin" to origin))
    }
  }

}
