/*
 * Strokes a rectangle. A rectangle path is swapped into the GC, the stroke operation runs on it,
 * and the previous path is put back afterwards.
 */
package com.eclipsesource.tabris.android.internal.nativeobject.gc.operation

import android.graphics.Path
import com.eclipsesource.tabris.android.internal.nativeobject.gc.GC
import com.eclipsesource.tabris.android.internal.nativeobject.gc.PrimitiveList

/**
 * Draws the rectangle as the stroke operation draws the path; the current path stays as it is.
 */
class StrokeRectGcOperation : AbstractGcOperation("strokeRect", charArrayOf('?', 'D', 'D', 'D', 'D')) {

  private val stroke = StrokeGcOperation()

  override fun execute(gc: GC, properties: PrimitiveList) {
    assertPropertiesSize(properties, 5)
    val (x, y, width, height) = properties
    val path = gc.path
    // addRect takes left, top, right and bottom, so x 10, y 20, width 30, height 40 spans 10 to 40
    // across and 20 to 60 down.
    gc.path = Path().apply { addRect(x, y, x + width, y + height, Path.Direction.CW) }
    stroke.execute(gc, properties)
    gc.path = path
  }

}
