/*
 * Sets the start and end points of the GC's linear gradient.
 */
package com.eclipsesource.tabris.android.internal.nativeobject.gc.operation

import com.eclipsesource.tabris.android.internal.nativeobject.gc.GC
import com.eclipsesource.tabris.android.internal.nativeobject.gc.PrimitiveList

class CreateLinearGradientGcOperation : AbstractGcOperation("createLinearGradient", charArrayOf('?', 'D', 'D', 'D', 'D')) {

  override fun execute(gc: GC, properties: PrimitiveList) {
    assertPropertiesSize(properties, 5)
    val (x0, y0, x1, y1) = properties
    // setCoords gets both x values first and then both y values, in the order x0, x1, y0, y1.
    gc.linearGradient.setCoords(x0, x1, y0, y1)
  }

}
