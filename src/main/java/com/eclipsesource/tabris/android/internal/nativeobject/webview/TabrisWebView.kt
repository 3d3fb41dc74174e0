/*
 * Extends WebView for the framework: init installs its own view and chrome clients, the JavaScript
 * interfaces tabrisScriptResult and parent, and a listener that forwards downloads to the remote
 * object. Setters push allowFileAccess, initScript and headers into the settings or the view
 * client as soon as they change. Scripts and messages reach the page as javascript: URLs through
 * loadUrl, which sends the current headers with every request. An Authorization header is turned
 * into credentials for the view client.
 */
package com.eclipsesource.tabris.android.internal.nativeobject.webview

import android.annotation.SuppressLint
import android.util.Base64
import android.view.View
import android.webkit.DownloadListener
import android.webkit.WebView

import com.eclipsesource.tabris.android.ActivityScope
import com.eclipsesource.tabris.android.Scope
import com.eclipsesource.tabris.android.internal.FocusTarget
import com.eclipsesource.tabris.android.internal.ktx.unconstrainHeightSpec
import com.eclipsesource.tabris.android.internal.ktx.unconstrainWidthSpec

@SuppressLint("SetJavaScriptEnabled")
open class TabrisWebView(scope: ActivityScope) : WebView(scope.activity), FocusTarget {

  var allowFileAccess: Boolean = false
    set(value) {
      // Reapplies every setting, not just file access.
      field = value
      configureWebSettings()
    }
  /**
   * Holds the HTML from the last loadHtml, and any loadUrl resets it to null.
   */
  open var html: String? = null
  var initScript: String? = null
    set(script) {
      field = script
      webViewClient.setInitScript(script)
    }
  var headers: Map<String, String>? = null
    set(value) {
      // Stores a copy. Only the exact key "Authorization" sets credentials, and a malformed value
      // throws after the field has already been assigned.
      field = value?.toMap()
      value?.toMap()?.filterKeys { it == "Authorization" }?.forEach { setAuthorizationCredentials(it.value) }
    }
  override var keepFocus = false
  override val registeredObject = this

  /**
   * Assigned in init and replaced by setTabrisWebViewClient, so setters always reach the installed
   * client.
   */
  private lateinit var webViewClient: TabrisWebViewClient

  init {
    webViewClient = TabrisWebViewClient(scope)
    super.setWebViewClient(webViewClient)
    super.setWebChromeClient(TabrisWebChromeClient(scope, this))
    scrollBarStyle = View.SCROLLBARS_OUTSIDE_OVERLAY
    isScrollbarFadingEnabled = true
    configureWebSettings()
    // executeScript relies on the name tabrisScriptResult.
    addJavascriptInterface(ScriptResultJsInterface(scope, this), "tabrisScriptResult")
    addJavascriptInterface(WindowJsInterface(scope, this), "parent")
    setDownloadListener(NotifyDownloadListener(scope, this))
  }

  private fun configureWebSettings() = settings.apply {
    loadWithOverviewMode = true
    useWideViewPort = true
    builtInZoomControls = true
    displayZoomControls = false
    javaScriptEnabled = true
    domStorageEnabled = true
    allowFileAccess = this@TabrisWebView.allowFileAccess
  }

  override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
    super.onMeasure(unconstrainWidthSpec(widthMeasureSpec), unconstrainHeightSpec(heightMeasureSpec))
  }

  fun setLoadListener(listener: LoadListener?) {
    webViewClient.setLoadListener(listener)
  }

  fun setTabrisWebViewClient(client: TabrisWebViewClient) {
    // The field is updated too, so later load listeners, init scripts and credentials go to the
    // new client.
    super.setWebViewClient(client)
    webViewClient = client
  }

  fun executeScript(script: String) {
    // "1 + 2; " trims to "1 + 2" and loads "javascript:tabrisScriptResult.setResult(1 + 2);".
    loadUrl("javascript:tabrisScriptResult.setResult(${script.trim().trimEnd(';')});")
  }

  override fun loadUrl(url: String) {
    // executeScript and postMessage go through this override too, so they also clear html.
    html = null
    super.loadUrl(url, headers ?: emptyMap())
  }

  fun loadHtml(html: String?) {
    this.html = html
    // A null html loads an empty page with base URL "/".
    loadDataWithBaseURL("/", html ?: "", "text/html;charset=UTF-8", null, null)
  }

  open fun postMessage(data: String, origin: String) {
    // Escape backslashes, quotes and line breaks so data and origin each become a single js string
    // argument
    fun String.escaped() = replace("\\", "\\\\").replace("\"", "\\\"").replace("\n", "\\n").replace("\r", "\\r")
    // Data a"b is sent as "a\"b".
    loadUrl("javascript:window.postMessage(\"${data.escaped()}\", \"${origin.escaped()}\");")
  }

  private fun setAuthorizationCredentials(authorization: String) {
    // Expects "<scheme> <token>", with exactly one space. The scheme word is not checked.
    val authSplit = authorization.split(" ")
    if (authSplit.size != 2) {
      throw IllegalArgumentException("Authorization header must be of the form 'Basic username:password'")
    }
    // The token must decode to "name:password". A password containing ':' splits into more than
    // two parts and throws.
    val credentials = String(Base64.decode(authSplit[1], Base64.DEFAULT)).split(":")
    if (credentials.size != 2) {
      throw IllegalArgumentException("Credentials must be in the form of username:password.")
    }
    webViewClient.setCredentials(credentials[0], credentials[1])
  }

  /**
   * Forwards every download as a "download" event, and the userAgent is not passed on.
   */
  class NotifyDownloadListener(private val scope: Scope, private val webView: TabrisWebView) : DownloadListener {
    override fun onDownloadStart(url: String, userAgent: String, contentDisposition: String, mimeType: String, contentLength: Long) {
      scope.remoteObject(webView)?.notify("download", mapOf(
        "url" to url,
        "mimeType" to mimeType,
        "contentDisposition" to contentDisposition,
        "contentLength" to contentLength
      ))
    }
  }
}
