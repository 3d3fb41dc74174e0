/*
 * A determinate horizontal bar whose range and position come from the property setters of this
 * package. The minimum, maximum and selection end up in the platform's min, max and progress, and
 * setTintColor colors both the progress and the track behind it from one color.
 */
package com.eclipsesource.tabris.android.internal.nativeobject.progressbar

import android.content.Context
import android.content.res.ColorStateList
import com.eclipsesource.tabris.android.internal.ktx.getFractionValue
import com.eclipsesource.tabris.android.internal.ktx.multAlpha

/**
 * A horizontal bar that shows the selection between min and max.
 */
class ProgressBar(context: Context) : android.widget.ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal) {

  init {
    // Forces determinate mode so the bar draws its progress instead of an endless animation.
    isIndeterminate = false
  }

  /**
   * A minimum above the maximum raises the maximum, so that minimum and maximum can come in either
   * order.
   */
  override fun setMin(min: Int) {
    // The platform clamps a minimum above the maximum down to the maximum; raising the maximum
    // first keeps the requested value, e.g. min 0, max 100 and setMin(150) gives min = max = 150.
    if (min > max) super.setMax(min)
    super.setMin(min)
  }

  fun setSelection(value: Int) {
    progress = value
  }

  fun setTintColor(color: Int) {
    progressTintList = ColorStateList.valueOf(color)
    // The track gets the same color passed through multAlpha with the theme's disabledAlpha
    // fraction, so one call colors both parts of the bar.
    progressBackgroundTintList = ColorStateList.valueOf(color.multAlpha(context.getFractionValue(android.R.attr.disabledAlpha)))
  }

}
