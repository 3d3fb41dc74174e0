/*
 * Sets the view's font padding flag, and a null value restores it to true.
 */
package com.eclipsesource.tabris.android.internal.nativeobject.textview

import android.widget.TextView

internal object IncludeFontPaddingPropertySetter : (TextView, Boolean?) -> Unit {

  override fun invoke(view: TextView, value: Boolean?) {
    view.includeFontPadding = value ?: true
  }

}
