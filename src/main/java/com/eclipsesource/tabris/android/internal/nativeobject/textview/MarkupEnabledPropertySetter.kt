/*
 * Toggles markup rendering, but only on TabrisTextView; other TextViews are left unchanged, and
 * null means off.
 */
package com.eclipsesource.tabris.android.internal.nativeobject.textview

import android.widget.TextView

internal object MarkupEnabledPropertySetter : (TextView, Boolean?) -> Unit {

  override fun invoke(view: TextView, value: Boolean?) {
    if (view is TabrisTextView) {
      view.markupEnabled = value ?: false
    }
  }

}
