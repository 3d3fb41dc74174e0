/*
 * Scrolls a view sideways to an offset given in dip, converted with toPixel and rounded to a whole
 * pixel.
 */
package com.eclipsesource.tabris.android.internal.nativeobject.scrollview

import android.view.View

import com.eclipsesource.tabris.android.internal.ktx.toPixel

import kotlin.math.roundToInt

internal object OffsetXPropertySetter : (View, Float?) -> Unit {
  /**
   * roundToInt rounds to the nearest integer with halves going up, so a converted 12.5 px scrolls
   * to 13.
   */
  override fun invoke(view: View, offset: Float?) {
    // A null offset scrolls back to 0. This also resets vertical scroll to 0.
    view.scrollTo(if (offset != null) { offset.toPixel(view).roundToInt() } else { 0 }, 0)
  }
}
