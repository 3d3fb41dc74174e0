/*
 * Relays results from page-side calls into JS events.
 */
package com.eclipsesource.tabris.android.internal.nativeobject.webview

import android.webkit.JavascriptInterface
import com.eclipsesource.tabris.android.Scope

/**
 * Receives the result of executeScript from the page and sends it as "evaluationSucceeded".
 */
class ScriptResultJsInterface(private val scope: Scope, private val webView: TabrisWebView) {

  // The page calls in on a thread of its own.
  @JavascriptInterface
  fun setResult(result: String?) {
    // Posting moves the notify onto the handler's thread and off the page's.
    scope.handler.post {
      // A null result is passed through.
      scope.remoteObject(webView)?.notify("evaluationSucceeded", "result", result)
    }
  }

}
