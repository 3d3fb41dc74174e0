/*
 * Reads colors and fractions from theme attributes; the nullable variant separates a missing
 * attribute from the color 0, and the others build on it.
 */
package com.eclipsesource.tabris.android.internal.ktx

import android.content.Context
import android.util.TypedValue
import androidx.annotation.AttrRes

/**
 * The color a theme attribute resolves to; 0 when the theme has none.
 */
fun Context.getColorFromAttr(@AttrRes attr: Int): Int = getColorFromAttrOrNull(attr) ?: 0

/**
 * Both forms take a Context and an Int on the JVM, so this one needs a name of its own there.
 */
@JvmName("getColorFromAttrOf")
fun getColorFromAttr(context: Context, @AttrRes attr: Int): Int = context.getColorFromAttr(attr)

fun Context.getColorFromAttrOrNull(@AttrRes attr: Int): Int? {
  val typedArray = obtainStyledAttributes(intArrayOf(attr))
  try {
    return if (typedArray.hasValue(0)) typedArray.getColor(0, 0) else null
  } finally {
    typedArray.recycle()
  }
}

fun Context.getFractionValue(@AttrRes attr: Int): Float {
  val typedValue = TypedValue()
  theme.resolveAttribute(attr, typedValue, true)
  return typedValue.float
}
