/*
 * Appends an arc of a possibly rotated ellipse to the GC's current path. It turns the path into
 * the ellipse's frame, adds the arc there and turns the path back.
 */
package com.eclipsesource.tabris.android.internal.nativeobject.gc.operation

import android.graphics.Matrix
import android.graphics.RectF
import com.eclipsesource.tabris.android.internal.nativeobject.gc.GC
import com.eclipsesource.tabris.android.internal.nativeobject.gc.PrimitiveList

/**
 * Adds an elliptical arc, joined to the path by a line as arc does. Angles are in radians.
 */
class EllipseGcOperation : AbstractGcOperation("ellipse", charArrayOf('?', 'D', 'D', 'D', 'D', 'D', 'D', 'D', 'B')) {

  override fun execute(gc: GC, properties: PrimitiveList) {
    assertPropertiesSize(properties, 9)
    val (x, y, radiusX, radiusY, rotation, startAngle) = properties
    val start = Math.toDegrees(startAngle.toDouble()).toFloat()
    val end = Math.toDegrees(properties.getAsDouble(7)).toFloat()
    val anticlockwise = properties.getAsBoolean(8)
    // Clockwise from 0 to 90 degrees sweeps 90. Anticlockwise, the same angles sweep -270, because
    // (-90).mod(360) is 270. A span of a full turn or more stays a full circle.
    val sweep = when {
      !anticlockwise && end - start >= 360f -> 360f
      anticlockwise && start - end >= 360f -> -360f
      anticlockwise -> -((start - end).mod(360f))
      else -> (end - start).mod(360f)
    }
    // The path is turned into the ellipse's unrotated frame, extended and turned back.
    val rotate = Matrix().apply { setRotate(Math.toDegrees(rotation.toDouble()).toFloat(), x, y) }
    val inverse = Matrix().apply { rotate.invert(this) }
    gc.path.transform(inverse)
    val oval = RectF(x - radiusX, y - radiusY, x + radiusX, y + radiusY)
    // arcTo takes the sweep modulo 360, so a full turn is drawn as two half turns.
    if (sweep == 360f || sweep == -360f) {
      gc.path.arcTo(oval, start, sweep / 2)
      gc.path.arcTo(oval, start + sweep / 2, sweep / 2)
    } else {
      gc.path.arcTo(oval, start, sweep)
    }
    gc.path.transform(rotate)
  }

}
