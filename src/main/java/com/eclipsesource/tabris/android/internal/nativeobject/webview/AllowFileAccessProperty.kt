/*
 * Binds the allowFileAccess property to the web view, storing false when the value is null.
 */
package com.eclipsesource.tabris.android.internal.nativeobject.webview

import com.eclipsesource.tabris.android.BooleanProperty

internal object AllowFileAccessProperty : BooleanProperty<TabrisWebView>("allowFileAccess", {
  allowFileAccess = it ?: false
})
