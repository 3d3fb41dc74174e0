/*
 * Sets the horizontal text alignment of the shared paint from the second property; it stays in
 * force for every later text operation.
 */
package com.eclipsesource.tabris.android.internal.nativeobject.gc.operation

import android.graphics.Paint
import com.eclipsesource.tabris.android.internal.nativeobject.gc.GC
import com.eclipsesource.tabris.android.internal.nativeobject.gc.PrimitiveList

/**
 * "left" and "start" align the text's start with x, "center" its middle, "right" and "end" its end.
 */
class TextAlignGcOperation : AbstractGcOperation("textAlign", charArrayOf('?', 'S')) {

  override fun execute(gc: GC, properties: PrimitiveList) {
    assertPropertiesSize(properties, 2)
    // Any string other than center, right or end maps to LEFT, and that includes left and start.
    gc.paint.textAlign = when (properties.getAsString(1)) {
      "center" -> Paint.Align.CENTER
      "right", "end" -> Paint.Align.RIGHT
      else -> Paint.Align.LEFT
    }
  }

}
