/*
 * Adds a quadratic curve from the current point to (x, y), bent toward the control point (cpx,
 * cpy).
 */
package com.eclipsesource.tabris.android.internal.nativeobject.gc.operation

import com.eclipsesource.tabris.android.internal.nativeobject.gc.GC
import com.eclipsesource.tabris.android.internal.nativeobject.gc.PrimitiveList

class QuadraticCurveToGcOperation : AbstractGcOperation("quadraticCurveTo", charArrayOf('?', 'D', 'D', 'D', 'D')) {

  override fun execute(gc: GC, properties: PrimitiveList) {
    assertPropertiesSize(properties, 5)
    val (cpx, cpy, x, y) = properties
    gc.path.quadTo(cpx, cpy, x, y)
  }

}
