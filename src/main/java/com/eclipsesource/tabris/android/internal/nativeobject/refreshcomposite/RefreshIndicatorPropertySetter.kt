/*
 * Maps the script's "refreshIndicator" onto RefreshComposite.isRefreshing, so setting true shows
 * the indicator from code.
 */
package com.eclipsesource.tabris.android.internal.nativeobject.refreshcomposite

internal object RefreshIndicatorPropertySetter : (RefreshComposite, Boolean?) -> Unit {
  override fun invoke(refreshComposite: RefreshComposite, value: Boolean?) {
    // A null value hides the refresh indicator.
    refreshComposite.isRefreshing = value ?: false
  }
}
