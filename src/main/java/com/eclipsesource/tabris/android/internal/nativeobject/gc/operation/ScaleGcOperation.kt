/*
 * Scales the canvas's x and y axes by the two factors; without a canvas, nothing happens.
 */
package com.eclipsesource.tabris.android.internal.nativeobject.gc.operation

import com.eclipsesource.tabris.android.internal.nativeobject.gc.GC
import com.eclipsesource.tabris.android.internal.nativeobject.gc.PrimitiveList

class ScaleGcOperation : AbstractGcOperation("scale", charArrayOf('?', 'D', 'D')) {

  override fun execute(gc: GC, properties: PrimitiveList) {
    assertPropertiesSize(properties, 3)
    val (x, y) = properties
    gc.canvas?.scale(x, y)
  }

}
