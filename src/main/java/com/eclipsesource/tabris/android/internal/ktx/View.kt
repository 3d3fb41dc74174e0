/*
 * Helpers for measuring, window position and child order of views.
 */
package com.eclipsesource.tabris.android.internal.ktx

import android.graphics.Rect
import android.view.View
import android.view.View.MeasureSpec
import android.view.ViewGroup
import androidx.core.view.children

/**
 * An upper bound is dropped, so that the view measures its natural size; an exact size stays.
 */
fun unconstrainWidthSpec(measureSpec: Int): Int = unconstrain(measureSpec)

fun unconstrainHeightSpec(measureSpec: Int): Int = unconstrain(measureSpec)

private fun unconstrain(measureSpec: Int) = when (MeasureSpec.getMode(measureSpec)) {
  // Example: AT_MOST 300 becomes UNSPECIFIED 300, so the view may report more than 300.
  MeasureSpec.AT_MOST -> MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(measureSpec), MeasureSpec.UNSPECIFIED)
  else -> measureSpec
}

val View.boundsInWindow: Rect
  get() {
    val location = IntArray(2)
    getLocationInWindow(location)
    // Width and height are the laid-out size, so before layout the rect is empty.
    return Rect(location[0], location[1], location[0] + width, location[1] + height)
  }

/**
 * asReversed views a snapshot list, so later child changes do not show in it.
 */
fun ViewGroup.childrenReversed(): List<View> = children.toList().asReversed()
