/*
 * Clears a rectangle of the GC's canvas to transparent. When there is no canvas, it does nothing.
 */
package com.eclipsesource.tabris.android.internal.nativeobject.gc.operation

import android.graphics.Color
import android.graphics.PorterDuff

import com.eclipsesource.tabris.android.internal.nativeobject.gc.GC
import com.eclipsesource.tabris.android.internal.nativeobject.gc.PrimitiveList

class ClearRectGcOperation : AbstractGcOperation("clearRect", charArrayOf('?', 'D', 'D', 'D', 'D')) {

  override fun execute(gc: GC, properties: PrimitiveList) {
    assertPropertiesSize(properties, 5)
    val (x, y, width, height) = properties
    val canvas = gc.canvas
    if (canvas != null) {
      // Saving, clipping and restoring confine the CLEAR fill to the rectangle and restore the
      // clip for later operations. With x 10, y 20, width 30, height 40, the clip is (10, 20, 40,
      // 60).
      canvas.save()
      canvas.clipRect(x, y, x + width, y + height)
      canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR)
      canvas.restore()
    }
  }
  
}
