/*
 * Rotates the GC's canvas. The radians from JS become degrees for Android, so π/2 becomes 90.
 * Without a canvas, nothing happens.
 */
package com.eclipsesource.tabris.android.internal.nativeobject.gc.operation

import com.eclipsesource.tabris.android.internal.nativeobject.gc.GC
import com.eclipsesource.tabris.android.internal.nativeobject.gc.PrimitiveList

/**
 * The angle is in radians.
 */
class RotateGcOperation : AbstractGcOperation("rotate", charArrayOf('?', 'D')) {

  override fun execute(gc: GC, properties: PrimitiveList) {
    assertPropertiesSize(properties, 2)
    gc.canvas?.rotate(Math.toDegrees(properties.getAsDouble(1)).toFloat())
  }

}
