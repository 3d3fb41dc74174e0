/*
 * Sets whether the user can select the text, with null treated as not selectable.
 */
package com.eclipsesource.tabris.android.internal.nativeobject.textview

import android.widget.TextView

internal object SelectablePropertySetter : (TextView, Boolean?) -> Unit {

  override fun invoke(view: TextView, value: Boolean?) {
    view.setTextIsSelectable(value ?: false)
  }

}
