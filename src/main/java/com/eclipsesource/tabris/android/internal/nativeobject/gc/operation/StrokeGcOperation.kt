/*
 * Strokes the current path: the shared paint is set to stroke style with the stroke color (global
 * alpha applied), the line width and the gradient shader, and then the path is drawn.
 */
package com.eclipsesource.tabris.android.internal.nativeobject.gc.operation

import android.graphics.Paint
import com.eclipsesource.tabris.android.internal.nativeobject.gc.GC
import com.eclipsesource.tabris.android.internal.nativeobject.gc.PrimitiveList

class StrokeGcOperation : AbstractGcOperation("stroke", charArrayOf()) {

  override fun execute(gc: GC, properties: PrimitiveList) {
    gc.paint.style = Paint.Style.STROKE
    gc.paint.color = gc.getStrokeColorWithGlobalAlpha()
    gc.paint.strokeWidth = gc.lineWidth
    gc.paint.shader = gc.linearGradient.shader
    gc.drawCurrentPath()
  }

}
