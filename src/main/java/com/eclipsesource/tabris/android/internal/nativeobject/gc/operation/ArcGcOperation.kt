/*
 * Adds a circular arc to the GC's current path from the center, the radius, start and end angles
 * in radians and a direction flag. The angles are converted to degrees and reduced to one sweep
 * angle. A sweep of exactly 360 adds a whole circle, and any other sweep goes through arcTo.
 */
package com.eclipsesource.tabris.android.internal.nativeobject.gc.operation

import android.graphics.Path
import android.graphics.RectF

import com.eclipsesource.tabris.android.internal.nativeobject.gc.GC
import com.eclipsesource.tabris.android.internal.nativeobject.gc.PrimitiveList

class ArcGcOperation : AbstractGcOperation("arc", charArrayOf('?', 'D', 'D', 'D', 'D', 'D', 'B')) {

  override fun execute(gc: GC, properties: PrimitiveList) {
    // Seven elements: element 0, x, y, radius, start angle, end angle and the counterclockwise
    // flag.
    assertPropertiesSize(properties, 7)
    val startAngle = getStartAngle(properties)
    val endAngle = getEndAngle(properties)
    val counterClockwise = getCounterClockwise(properties)
    val sweepAngle = calculateSweepAngle(startAngle, endAngle, counterClockwise)
    drawArc(gc, properties, startAngle, sweepAngle)
  }

  private fun drawArc(gc: GC, properties: PrimitiveList, startAngle: Float, sweepAngle: Float) {
    // A full sweep adds a separate clockwise circle, so the start angle and direction do not
    // affect it. Any other sweep uses arcTo, which joins the arc to the path's current point with
    // a line.
    if (sweepAngle == 360f) {
      gc.path.addCircle(getX(properties), getY(properties), getRadius(properties), Path.Direction.CW)
    } else {
      gc.path.arcTo(createRect(properties), startAngle, sweepAngle)
    }
  }

  private fun getX(properties: PrimitiveList): Float {
    return properties.getAsFloat(1)
  }

  private fun getY(properties: PrimitiveList): Float {
    return properties.getAsFloat(2)
  }

  private fun getRadius(properties: PrimitiveList): Float {
    return properties.getAsFloat(3)
  }

  private fun getStartAngle(properties: PrimitiveList): Float {
    // Radians to degrees: π/2 gives 90. The Double result is narrowed back to Float.
    return (properties.getAsFloat(4) * 180f / Math.PI).toFloat()
  }

  private fun getEndAngle(properties: PrimitiveList): Float {
    return (properties.getAsFloat(5) * 180f / Math.PI).toFloat()
  }

  private fun getCounterClockwise(properties: PrimitiveList): Boolean {
    return properties.getAsBoolean(6)
  }

  private fun createRect(properties: PrimitiveList): RectF {
    val x = getX(properties)
    val y = getY(properties)
    val radius = getRadius(properties)
    return RectF(x - radius, y - radius, x + radius, y + radius)
  }

  /**
   * Clockwise, 0 to 90 gives 90, and 270 to 90 gives -180 % 360 = -180, plus 360 = 180.
   * Counterclockwise, 360 is subtracted: 0 to 90 gives -270. A span of at least 360 in the chosen
   * direction returns 360, for example 0 to 720 clockwise.
   */
  private fun calculateSweepAngle(startAngle: Float, endAngle: Float, counterClockwise: Boolean): Float {
    val difference = endAngle - startAngle
    val clockwiseDifference = difference % 360
    val fullCircle = 360f
    val clockwiseSweep = if (startAngle > endAngle) clockwiseDifference + fullCircle else clockwiseDifference
    return when {
      !counterClockwise && difference >= fullCircle -> fullCircle
      counterClockwise && startAngle - endAngle >= fullCircle -> fullCircle
      else -> if (counterClockwise) clockwiseSweep - fullCircle else clockwiseSweep
    }
  }

}
