/*
 * Applies the picker's box background from a JS-side value, setting a color fill directly or
 * restoring the color declared by the picker's style when the value is cleared.
 */
package com.eclipsesource.tabris.android.internal.nativeobject.picker

import com.eclipsesource.tabris.android.R
import com.eclipsesource.tabris.android.internal.ktx.getArrayOrNull
import com.eclipsesource.tabris.android.internal.ktx.toColorInt
import com.eclipsesource.v8.V8Object

internal object BackgroundPropertyUpdate : SetFun<PickerLayout, V8Object?> {

  override fun invoke(receiver: PickerLayout, value: V8Object?) {
    // Only outline and fill styles take a box background here; the other styles return unchanged.
    if (receiver.style == PickerLayout.Style.UNDERLINE || receiver.style == PickerLayout.Style.NONE) return
    if (value != null) {
      // Values of any type other than color, or without a color array, leave the background
      // unchanged.
      value.takeIf { value.getString("type") == "color" }
          ?.getArrayOrNull("color")?.let { color -> receiver.setBoxBackgroundColor(color.toColorInt()) }
    } else {
      // Null restores the style's boxBackgroundColor, or 0 when the style does not set that
      // attribute.
      val typedArray = receiver.context.obtainStyledAttributes(receiver.style.styleResId, intArrayOf(R.attr.boxBackgroundColor))
      receiver.setBoxBackgroundColor(typedArray.getColor(0, 0))
      typedArray.recycle()
    }
  }

}
