/*
 * Collects color stops and coordinates, and builds a new Android LinearGradient each time shader
 * is read.
 */
package com.eclipsesource.tabris.android.internal.nativeobject.gc.operation

import android.graphics.Shader

/**
 * The gradient that the next fill or stroke paints with, once it has coordinates and two stops.
 */
class LinearGradient {

  private val stops = mutableListOf<Pair<Int, Int>>()
  private var coords: FloatArray? = null

  /**
   * The position is in percent of the gradient line.
   */
  fun addColor(position: Int, color: Int) {
    stops.add(position to color)
  }

  /**
   * The arguments arrive as x0, x1, y0, y1 and are stored as x0, y0, x1, y1.
   */
  fun setCoords(x0: Float, x1: Float, y0: Float, y1: Float) {
    coords = floatArrayOf(x0, y0, x1, y1)
  }

  val shader: Shader?
    get() {
      val (x0, y0, x1, y1) = coords ?: return null
      if (stops.size < 2) return null
      // Stops (100, blue) and (0, red) give the colors [red, blue] at the positions [0.0, 1.0].
      val sorted = stops.sortedBy { it.first }
      return android.graphics.LinearGradient(x0, y0, x1, y1, sorted.map { it.second }.toIntArray(),
        sorted.map { it.first / 100f }.toFloatArray(), Shader.TileMode.CLAMP)
    }

}
