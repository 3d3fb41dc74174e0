/*
 * Uses the value as the line spacing multiplier with no extra spacing added, and null resets it to
 * 1.0.
 */
package com.eclipsesource.tabris.android.internal.nativeobject.textview

import android.widget.TextView

internal object LineSpacingPropertySetter : (TextView, Float?) -> Unit {

  override fun invoke(view: TextView, value: Float?) {
    val multiplier = value ?: 1.0f
    view.setLineSpacing(0f, multiplier)
  }

}
