/*
 * Shows an indeterminate Material circular progress indicator centered in a frame and sized to the
 * frame's shorter side on each layout change. Setting tintColor recolors the indicator and its
 * track, the track using the same color with its alpha multiplied by the theme's disabledAlpha
 * fraction.
 */
package com.eclipsesource.tabris.android.internal.nativeobject.activityindicator

import android.app.Activity
import android.view.Gravity
import android.widget.FrameLayout

import com.eclipsesource.tabris.android.internal.ktx.getFractionValue
import com.eclipsesource.tabris.android.internal.ktx.multAlpha
import com.google.android.material.progressindicator.CircularProgressIndicator

class ActivityIndicator(activity: Activity) : FrameLayout(activity) {

  internal val progressIndicator = CircularProgressIndicator(activity)

  /**
   * Initialized after progressIndicator, whose default first color it reads.
   */
  var tintColor: Int = progressIndicator.indicatorColor.first()
    set(value) {
      field = value
      applyTintColor()
    }

  init {
    val layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT).apply {
      gravity = Gravity.CENTER
    }
    addView(progressIndicator, layoutParams)
    progressIndicator.isIndeterminate = true
    progressIndicator.indicatorInset = 0
    applyTintColor()
  }

  private fun applyTintColor() {
    progressIndicator.setIndicatorColor(tintColor)
    val context = progressIndicator.context
    progressIndicator.trackColor =
      tintColor.multAlpha(context.getFractionValue(android.R.attr.disabledAlpha))
  }

  override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
    super.onLayout(changed, left, top, right, bottom)
    if (changed) {
      val width = right - left
      val height = bottom - top
      // Takes the shorter side so the circle fits: a 200×120 frame gives size 120.
      progressIndicator.indicatorSize = if (width > height) height else width
      progressIndicator.requestLayout()
    }
  }
}
