/*
 * Draws a registered ImageBitmap on the GC's canvas in one of three forms, chosen by tuple length.
 * The bitmap is looked up by the id string in element 1. After any attempt, the GC is invalidated.
 */
package com.eclipsesource.tabris.android.internal.nativeobject.gc.operation

import android.graphics.Bitmap
import android.graphics.Rect
import android.graphics.RectF

import com.eclipsesource.tabris.android.Scope
import com.eclipsesource.tabris.android.getSafe
import com.eclipsesource.tabris.android.internal.nativeobject.gc.GC
import com.eclipsesource.tabris.android.internal.nativeobject.gc.PrimitiveList
import com.eclipsesource.tabris.android.internal.nativeobject.imagebitmap.ImageBitmap

import kotlin.math.roundToInt

class DrawImageGcOperation(private val scope: Scope) : AbstractGcOperation("drawImage", charArrayOf('?', 'S', 'D', 'D', 'D', 'D', 'D', 'D', 'D', 'D')) {

  override fun execute(gc: GC, properties: PrimitiveList) {
    // A missing registry entry, or a native object that is not an ImageBitmap, gives null through
    // the safe cast.
    val imageBitmap = scope.objectRegistry.registryById.getSafe(properties.getAsString(1))?.nativeObject as? ImageBitmap
    // Without a bitmap nothing is drawn and the tuple size is not checked, but invalidate still
    // runs.
    if (imageBitmap?.bitmap != null) {
      // Sizes include element 0 and the id: 4 carries x and y, 6 adds a width and height, and 10
      // carries a source rectangle followed by a destination rectangle.
      when (properties.size()) {
        4 -> drawAtPosition(gc, imageBitmap.bitmap!!, properties)
        6 -> drawAtPositionScaled(gc, imageBitmap.bitmap!!, properties)
        10 -> drawFromSourceAtPositionScaled(gc, imageBitmap.bitmap!!, properties)
        else -> throw IllegalArgumentException("The 'drawImage' operation has to be a 4, 6 or 10 element tuple but is ${properties.size()} element tuple.")
      }
    }
    gc.invalidate()
  }

  private fun drawAtPosition(gc: GC, bitmap: Bitmap, properties: PrimitiveList) {
    val x = properties.getAsFloat(2)
    val y = properties.getAsFloat(3)
    gc.canvas?.drawBitmap(bitmap, x, y, gc.paint)
  }

  private fun drawAtPositionScaled(gc: GC, bitmap: Bitmap, properties: PrimitiveList) {
    // The whole bitmap is the source and is scaled into the destination rectangle.
    val src = Rect(0, 0, bitmap.width, bitmap.height)
    val x = properties.getAsFloat(2)
    val y = properties.getAsFloat(3)
    val width = properties.getAsFloat(4)
    val height = properties.getAsFloat(5)
    val dest = RectF(x, y, x + width, y + height)
    gc.canvas?.drawBitmap(bitmap, src, dest, gc.paint)
  }

  private fun drawFromSourceAtPositionScaled(gc: GC, bitmap: Bitmap, properties: PrimitiveList) {
    // Rect takes ints, so source values are rounded; roundToInt rounds halves up, so 1.5 gives 2.
    val sx = properties.getAsFloat(2).roundToInt()
    val sy = properties.getAsFloat(3).roundToInt()
    val sWidth = properties.getAsFloat(4).roundToInt()
    val sHeight = properties.getAsFloat(5).roundToInt()
    val dx = properties.getAsFloat(6)
    val dy = properties.getAsFloat(7)
    val dWidth = properties.getAsFloat(8)
    val dHeight = properties.getAsFloat(9)
    // Width and height become right and bottom edges: sx 10 with sWidth 20 gives right 30.
    val src = Rect(sx, sy, sx + sWidth, sy + sHeight)
    val dest = RectF(dx, dy, dx + dWidth, dy + dHeight)
    gc.canvas?.drawBitmap(bitmap, src, dest, gc.paint)
  }

}
