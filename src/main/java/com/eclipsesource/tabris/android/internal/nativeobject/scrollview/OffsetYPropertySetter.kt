/*
 * Scrolls a view vertically to an offset given in dip, converted with toPixel and rounded to a
 * whole pixel.
 */
package com.eclipsesource.tabris.android.internal.nativeobject.scrollview

import android.view.View

import com.eclipsesource.tabris.android.internal.ktx.toPixel

import kotlin.math.roundToInt

internal object OffsetYPropertySetter : (View, Float?) -> Unit {
  /**
   * roundToInt rounds to the nearest integer with halves going up, so a converted 7.5 px scrolls
   * to 8.
   */
  override fun invoke(view: View, offset: Float?) {
    // A null offset scrolls back to 0. This also resets horizontal scroll to 0.
    view.scrollTo(0, if (offset != null) { offset.toPixel(view).roundToInt() } else { 0 })
  }
}
