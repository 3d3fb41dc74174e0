/*
 * Sets the picker's text color, falling back to the theme's primary text color when the value is
 * null.
 */
package com.eclipsesource.tabris.android.internal.nativeobject.picker

import android.R
import com.eclipsesource.tabris.android.internal.ktx.getColorFromAttr
import com.eclipsesource.tabris.android.internal.ktx.toColorInt
import com.eclipsesource.v8.V8Array

internal object TextColorPropertyUpdate : SetFun<PickerLayout, V8Array?> {

  override fun invoke(receiver: PickerLayout, value: V8Array?) {
    val newTextColor = value?.toColorInt()
      ?: getColorFromAttr(receiver.context, R.attr.textColorPrimary)
    receiver.picker.setTextColor(newTextColor)
  }

}
