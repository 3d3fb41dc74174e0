/*
 * Sets the corner radius of a TextInput's box, converting dip with toPixel.
 */
package com.eclipsesource.tabris.android.internal.nativeobject.textinput

import com.eclipsesource.tabris.android.CallbackProperty
import com.eclipsesource.tabris.android.internal.ktx.toPixel

/**
 * Rounds the box of the outline and fill styles, in dip.
 */
object CornerRadiusProperty : CallbackProperty<InputLayout, Float>("cornerRadius", { radius ->
  if (style == InputLayout.Style.OUTLINE || style == InputLayout.Style.FILL) {
    // Null gives square corners; the one pixel radius goes to all four corners, and other styles
    // ignore the value.
    val px = (radius ?: 0f).toPixel(this)
    setBoxCornerRadii(px, px, px, px)
  }
})
