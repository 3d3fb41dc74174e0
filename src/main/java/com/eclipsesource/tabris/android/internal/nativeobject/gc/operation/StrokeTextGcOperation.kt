/*
 * Draws text the way fillText does, but outlined: the paint is set to stroke style with the stroke
 * color, global alpha and line width.
 */
package com.eclipsesource.tabris.android.internal.nativeobject.gc.operation

import android.graphics.Paint
import com.eclipsesource.tabris.android.internal.nativeobject.gc.GC

class StrokeTextGcOperation : FillTextGcOperation("strokeText") {

  override fun setUpPaint(paint: Paint, gc: GC) {
    paint.style = Paint.Style.STROKE
    paint.color = gc.getStrokeColorWithGlobalAlpha()
    paint.strokeWidth = gc.lineWidth
  }

}
