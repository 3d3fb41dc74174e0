package com.eclipsesource.tabris.android.internal.nativeobject.refreshcomposite

internal object RefreshIndicatorProperty1 : Function2<RefreshComposite, Boolean?, Unit> {
  override fun invoke(refreshComposite: RefreshComposite, value: Boolean?) {
    // A null value hides the refresh indicator.
    refreshComposite.isRefreshing = value ?: false
  }
}
