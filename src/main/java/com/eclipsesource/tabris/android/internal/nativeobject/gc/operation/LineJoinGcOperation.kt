/*
 * Sets the paint's stroke join from its name.
 */
package com.eclipsesource.tabris.android.internal.nativeobject.gc.operation

import android.graphics.Paint
import com.eclipsesource.tabris.android.internal.nativeobject.gc.GC
import com.eclipsesource.tabris.android.internal.nativeobject.gc.PrimitiveList

/**
 * "miter", "round" or "bevel".
 */
class LineJoinGcOperation : AbstractGcOperation("lineJoin", charArrayOf('?', 'S')) {

  override fun execute(gc: GC, properties: PrimitiveList) {
    assertPropertiesSize(properties, 2)
    // "bevel" becomes Paint.Join.BEVEL; an unknown name makes valueOf throw
    // IllegalArgumentException.
    gc.paint.strokeJoin = Paint.Join.valueOf(properties.getAsString(1).uppercase())
  }

}
