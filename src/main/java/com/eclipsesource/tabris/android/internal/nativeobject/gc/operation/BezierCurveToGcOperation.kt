/*
 * Adds a cubic Bézier curve to the GC's current path from two control points and an end point.
 */
package com.eclipsesource.tabris.android.internal.nativeobject.gc.operation

import com.eclipsesource.tabris.android.internal.nativeobject.gc.GC
import com.eclipsesource.tabris.android.internal.nativeobject.gc.PrimitiveList

class BezierCurveToGcOperation : AbstractGcOperation("bezierCurveTo", charArrayOf('?', 'D', 'D', 'D', 'D', 'D', 'D')) {

  override fun execute(gc: GC, properties: PrimitiveList) {
    assertPropertiesSize(properties, 7)
    // Destructuring reads elements 1 to 6 as floats and skips element 0, so the seven-element
    // check above must pass first.
    val (cp1x, cp1y, cp2x, cp2y, x, y) = properties
    gc.path.cubicTo(cp1x, cp1y, cp2x, cp2y, x, y)
  }

}
