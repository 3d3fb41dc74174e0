/*
 * Draws text at a point with the current paint and shifts y to match the text baseline setting.
 * Subclasses reuse the layout under another name and change only setUpPaint.
 */
package com.eclipsesource.tabris.android.internal.nativeobject.gc.operation

import android.graphics.Paint
import com.eclipsesource.tabris.android.internal.nativeobject.gc.GC
import com.eclipsesource.tabris.android.internal.nativeobject.gc.PrimitiveList

open class FillTextGcOperation(name: String = "fillText") : AbstractGcOperation(name, charArrayOf('?', 'S', 'D', 'D')) {

  override fun execute(gc: GC, properties: PrimitiveList) {
    assertPropertiesSize(properties, 4)
    setUpPaint(gc.paint, gc)
    val metrics = gc.paint.fontMetrics
    // Android draws at the alphabetic baseline; the offset moves it to where y lies on the text.
    val offset = when (gc.verticalAlignment) {
      "top", "hanging" -> -metrics.ascent
      "middle" -> -(metrics.ascent + metrics.descent) / 2
      "bottom", "ideographic" -> -metrics.descent
      else -> 0f
    }
    // With an ascent of -20 and a descent of 5, "top" moves the text down 20, "middle" moves it
    // down 7.5 and "bottom" moves it up 5.
    gc.canvas?.drawText(properties.getAsString(1), properties.getAsFloat(2), properties.getAsFloat(3) + offset, gc.paint)
  }

  /**
   * Runs before the font metrics are read.
   */
  protected open fun setUpPaint(paint: Paint, gc: GC) {
    paint.style = Paint.Style.FILL
    paint.color = gc.getFillColorWithGlobalAlpha()
  }

}
