/*
 * Copies a JS object's properties into the web view's header map.
 */
package com.eclipsesource.tabris.android.internal.nativeobject.webview

import com.eclipsesource.v8.V8Object

internal object HeadersPropertySetter : (TabrisWebView, V8Object?) -> Unit {
  override fun invoke(webView: TabrisWebView, v8Object: V8Object?) {
    // A null object clears the headers, and every value must be a String or the cast throws.
    webView.headers = v8Object?.run {
      // Keys are the object's own property names, so none collide.
      keys.associate { key -> key to get(key) as String }
    }
  }
}
