/*
 * Maps the script's "refreshEnabled" straight onto RefreshComposite.gestureEnabled, so the two
 * names stand for one flag.
 */
package com.eclipsesource.tabris.android.internal.nativeobject.refreshcomposite

internal object RefreshEnabledPropertySetter : (RefreshComposite, Boolean?) -> Unit {
  override fun invoke(refreshComposite: RefreshComposite, value: Boolean?) {
    // A null value turns the refresh gesture off.
    refreshComposite.gestureEnabled = value ?: false
  }
}
