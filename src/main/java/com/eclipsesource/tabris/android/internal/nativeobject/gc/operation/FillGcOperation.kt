/*
 * Fills the GC's current path with the fill color scaled by global alpha, or with the gradient's
 * shader when the gradient is complete.
 */
package com.eclipsesource.tabris.android.internal.nativeobject.gc.operation

import android.graphics.Paint
import com.eclipsesource.tabris.android.internal.nativeobject.gc.GC
import com.eclipsesource.tabris.android.internal.nativeobject.gc.PrimitiveList

class FillGcOperation : AbstractGcOperation("fill", charArrayOf()) {

  override fun execute(gc: GC, properties: PrimitiveList) {
    gc.paint.style = Paint.Style.FILL
    gc.paint.color = gc.getFillColorWithGlobalAlpha()
    // A null shader also clears any gradient left on the shared paint.
    gc.paint.shader = gc.linearGradient.shader
    gc.drawCurrentPath()
  }

}
