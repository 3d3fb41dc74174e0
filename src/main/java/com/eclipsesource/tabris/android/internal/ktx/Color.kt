package com.eclipsesource.tabris.android.internal.ktx

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import kotlin.math.roundToInt

/**
 * The color with its alpha multiplied by factor.
 */
fun Int.multAlpha(factor: Float): Int =
  Color.argb((Color.alpha(this) * factor).roundToInt(), Color.red(this), Color.green(this), Color.blue(this))

/**
 * The color, shown with the theme's disabled alpha when the view is disabled.
 */
fun Int.withDisabledState(context: Context): ColorStateList = ColorStateList(
  arrayOf(intArrayOf(-android.R.attr.state_enabled), intArrayOf()),
  intArrayOf(multAlpha(context.getFractionValue(android.R.attr.disabledAlpha)), this)
)
