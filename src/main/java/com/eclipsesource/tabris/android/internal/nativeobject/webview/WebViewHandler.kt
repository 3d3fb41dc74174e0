/*
 * Registers "tabris.WebView": adds web properties to the base list, forwards two methods to the
 * view, wires the load event to a listener and destroys the view after detaching it.
 */
package com.eclipsesource.tabris.android.internal.nativeobject.webview

import com.eclipsesource.tabris.android.ActivityScope
import com.eclipsesource.tabris.android.CallbackProperty
import com.eclipsesource.tabris.android.Property
import com.eclipsesource.tabris.android.StringProperty
import com.eclipsesource.tabris.android.internal.nativeobject.view.ViewHandler
import com.eclipsesource.v8.V8Object

class WebViewHandler(private val scope: ActivityScope) : ViewHandler<TabrisWebView>(scope) {

  override val type = "tabris.WebView"

  override val properties: List<Property<*, *>> by lazy {
    super.properties + listOf(
      // Before url, which loads with the headers set.
      CallbackProperty<TabrisWebView, V8Object>("headers", HeadersPropertySetter),
      StringProperty<TabrisWebView>("url") { url -> url?.let { loadUrl(it) } },
      StringProperty<TabrisWebView>("html") { loadHtml(it) },
      AllowFileAccessProperty,
      StringProperty<TabrisWebView>("initScript") { initScript = it }
    )
  }

  /**
   * Each create makes a new view; neither id nor properties is read.
   */
  override fun create(id: String, properties: V8Object) = TabrisWebView(scope)

  /**
   * "executeScript" {script} answers with "evaluationSucceeded" or "evaluationFailed";
   * "postMessage" {data, origin} reaches the page's window.
   */
  override fun call(webView: TabrisWebView, method: String, properties: V8Object): Any? {
    // Other method names do nothing, and the call always returns null.
    when (method) {
      "executeScript" -> webView.executeScript(properties.getString("script"))
      "postMessage" -> webView.postMessage(properties.getString("data"), properties.getString("origin"))
    }
    return null
  }

  /**
   * "load" {url, success} is sent while listened to.
   */
  override fun listen(id: String, webView: TabrisWebView, event: String, listen: Boolean) {
    // Other events are ignored.
    if (event == "load") {
      // Unlistening sets the listener to null, so loads go unreported.
      webView.setLoadListener(if (listen) LoadListener { url, success ->
        scope.remoteObject(webView)?.notify("load", mapOf("url" to url, "success" to success))
      } else null)
    }
  }

  override fun destroy(webView: TabrisWebView) {
    // WebView.destroy expects a view already out of the hierarchy, so the view is detached first.
    super.destroy(webView)
    webView.destroy()
  }

}
