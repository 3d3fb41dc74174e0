/*
 * Applies the given color, or falls back to the theme's primary text color when it is null, after
 * passing it through withDisabledState for the view's context.
 */
package com.eclipsesource.tabris.android.internal.nativeobject.textview

import android.widget.TextView
import com.eclipsesource.tabris.android.internal.ktx.getColorFromAttr
import com.eclipsesource.tabris.android.internal.ktx.toColorInt
import com.eclipsesource.tabris.android.internal.ktx.withDisabledState
import com.eclipsesource.v8.V8Array

internal object TextColorPropertySetter : (TextView, V8Array?) -> Unit {

  override fun invoke(view: TextView, value: V8Array?) {
    val textColor = value?.toColorInt() ?: view.context.getColorFromAttr(android.R.attr.textColorPrimary)
    view.setTextColor(textColor.withDisabledState(view.context))
  }

}
