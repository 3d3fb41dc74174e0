/*
 * Holds the x and y of a point as floats, compared by value.
 */
package com.eclipsesource.tabris.android.internal.nativeobject.inkcanvas

data class InkPosition(val x: Float, val y: Float)
