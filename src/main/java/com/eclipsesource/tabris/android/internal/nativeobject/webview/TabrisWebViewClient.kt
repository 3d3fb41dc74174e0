/*
 * Hooks the page lifecycle callbacks. Each page start clears the failure flag and runs the init
 * script, main-frame errors set the flag, and page finish reports success as the flag's inverse.
 * The setters store state that later callbacks read.
 */
package com.eclipsesource.tabris.android.internal.nativeobject.webview

import android.graphics.Bitmap
import android.webkit.HttpAuthHandler
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import com.eclipsesource.tabris.android.ActivityScope

/**
 * Runs the init script when a page starts, sends "navigate" when the page leads to another url,
 * tells the load listener when a page has loaded and answers http authentication with the given
 * credentials.
 */
open class TabrisWebViewClient(private val scope: ActivityScope) : WebViewClient() {

  private var initScript: String? = null
  private var loadListener: LoadListener? = null
  private var credentials: Pair<String, String>? = null
  private var failed = false

  fun setInitScript(script: String?) {
    initScript = script
  }

  fun setLoadListener(listener: LoadListener?) {
    loadListener = listener
  }

  fun setCredentials(username: String, password: String) {
    credentials = username to password
  }

  override fun onPageStarted(view: WebView, url: String, favicon: Bitmap?) {
    failed = false
    // The script's result is ignored.
    initScript?.let { view.evaluateJavascript(it, null) }
  }

  override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
    if (request.isForMainFrame) {
      scope.remoteObject(view)?.notify("navigate", "url", request.url.toString())
    }
    // False lets the WebView load the url itself; navigate only informs JS.
    return false
  }

  override fun onReceivedError(view: WebView, request: WebResourceRequest, error: WebResourceError) {
    // Subresource errors, such as a missing image, leave the load successful.
    if (request.isForMainFrame) {
      failed = true
    }
  }

  override fun onPageFinished(view: WebView, url: String) {
    // Example: a DNS failure sets failed, so onLoad gets success false.
    loadListener?.onLoad(url, !failed)
  }

  override fun onReceivedHttpAuthRequest(view: WebView, handler: HttpAuthHandler, host: String, realm: String) {
    // Without credentials, the default handling cancels the request.
    credentials?.let { (username, password) -> handler.proceed(username, password) }
      ?: super.onReceivedHttpAuthRequest(view, handler, host, realm)
  }

}
