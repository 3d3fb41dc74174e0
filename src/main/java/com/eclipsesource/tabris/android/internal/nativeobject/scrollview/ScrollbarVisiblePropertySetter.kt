/*
 * Shows or hides the scrollbars of any view by setting both axis flags, so one setter serves
 * horizontal and vertical scroll views alike.
 */
package com.eclipsesource.tabris.android.internal.nativeobject.scrollview

import android.view.View

internal object ScrollbarVisiblePropertySetter : (View, Boolean?) -> Unit {
  override fun invoke(view: View, value: Boolean?) {
    // A null value shows the scrollbars. Both axes always receive the same value.
    view.isHorizontalScrollBarEnabled = value ?: true
    view.isVerticalScrollBarEnabled = value ?: true
  }
}
