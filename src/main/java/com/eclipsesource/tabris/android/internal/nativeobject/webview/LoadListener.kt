/*
 * A fun interface, so a Kotlin lambda can implement it.
 */
package com.eclipsesource.tabris.android.internal.nativeobject.webview

/**
 * Learns when a page has loaded, and whether it loaded without error.
 */
fun interface LoadListener {

  fun onLoad(url: String, success: Boolean)

}
