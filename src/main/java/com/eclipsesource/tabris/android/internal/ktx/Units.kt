/*
 * Converts between dip and pixels with the display density: pixels are dip times density, so 10
 * dip at density 2.0 gives 20 pixels.
 */
package com.eclipsesource.tabris.android.internal.ktx

import android.content.Context
import android.view.View
import com.eclipsesource.tabris.android.Scope

private val Context.density get() = resources.displayMetrics.density

fun Number.toPixel(scope: Scope): Float = toFloat() * scope.context.density

fun Number.toPixel(view: View): Float = toFloat() * view.context.density

fun Number.toDip(scope: Scope): Float = toFloat() / scope.context.density

fun Number.toDip(view: View): Float = toFloat() / view.context.density
