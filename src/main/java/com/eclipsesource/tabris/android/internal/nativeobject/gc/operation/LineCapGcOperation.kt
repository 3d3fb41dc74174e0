/*
 * Sets the paint's stroke cap from its name.
 */
package com.eclipsesource.tabris.android.internal.nativeobject.gc.operation

import android.graphics.Paint
import com.eclipsesource.tabris.android.internal.nativeobject.gc.GC
import com.eclipsesource.tabris.android.internal.nativeobject.gc.PrimitiveList

/**
 * "butt", "round" or "square".
 */
class LineCapGcOperation : AbstractGcOperation("lineCap", charArrayOf('?', 'S')) {

  override fun execute(gc: GC, properties: PrimitiveList) {
    assertPropertiesSize(properties, 2)
    // "round" becomes Paint.Cap.ROUND; an unknown name makes valueOf throw
    // IllegalArgumentException.
    gc.paint.strokeCap = Paint.Cap.valueOf(properties.getAsString(1).uppercase())
  }

}
