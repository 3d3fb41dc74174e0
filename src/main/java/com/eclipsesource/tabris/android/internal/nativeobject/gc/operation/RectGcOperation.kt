/*
 * Adds a closed clockwise rectangle to the current path without drawing. x 0, y 0, width 5 and
 * height 5 span (0, 0) to (5, 5).
 */
package com.eclipsesource.tabris.android.internal.nativeobject.gc.operation

import android.graphics.Path
import com.eclipsesource.tabris.android.internal.nativeobject.gc.GC
import com.eclipsesource.tabris.android.internal.nativeobject.gc.PrimitiveList

class RectGcOperation : AbstractGcOperation("rect", charArrayOf('?', 'D', 'D', 'D', 'D')) {

  override fun execute(gc: GC, properties: PrimitiveList) {
    assertPropertiesSize(properties, 5)
    val (x, y, width, height) = properties
    gc.path.addRect(x, y, x + width, y + height, Path.Direction.CW)
  }

}
