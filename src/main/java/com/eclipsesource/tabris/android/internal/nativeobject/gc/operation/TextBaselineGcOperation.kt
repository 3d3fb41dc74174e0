/*
 * Stores the vertical alignment name on the GC for later text drawing. The string is kept as
 * given, so an unknown value is not rejected here.
 */
package com.eclipsesource.tabris.android.internal.nativeobject.gc.operation

import com.eclipsesource.tabris.android.internal.nativeobject.gc.GC
import com.eclipsesource.tabris.android.internal.nativeobject.gc.PrimitiveList

/**
 * "top", "hanging", "middle", "bottom", "ideographic" or "alphabetic" (the default): where y lies
 * on the text drawn by fillText and strokeText.
 */
class TextBaselineGcOperation : AbstractGcOperation("textBaseline", charArrayOf('?', 'S')) {

  override fun execute(gc: GC, properties: PrimitiveList) {
    assertPropertiesSize(properties, 2)
    gc.verticalAlignment = properties.getAsString(1)
  }

}
