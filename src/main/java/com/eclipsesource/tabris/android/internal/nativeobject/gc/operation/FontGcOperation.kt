/*
 * Turns a packed font into a typeface and text size on the GC's paint. The family list, size,
 * weight and italic flag come from the packed values in that order.
 */
package com.eclipsesource.tabris.android.internal.nativeobject.gc.operation

import com.eclipsesource.tabris.android.Font
import com.eclipsesource.tabris.android.Scope
import com.eclipsesource.tabris.android.internal.nativeobject.gc.GC
import com.eclipsesource.tabris.android.internal.nativeobject.gc.PrimitiveList
import com.eclipsesource.tabris.android.internal.toolkit.util.TextUtil
import kotlin.math.roundToInt

/**
 * Families (comma separated, registered fonts first), size in canvas units, weight 100..900 and
 * italic.
 */
class FontGcOperation(private val scope: Scope) : AbstractGcOperation("font", charArrayOf('?', 'S', 'D', 'I', 'B')) {

  override fun execute(gc: GC, properties: PrimitiveList) {
    assertPropertiesSize(properties, 5)
    // "Arial, sans-serif" becomes [Arial, sans-serif].
    val family = properties.getAsString(1).split(',').map { it.trim() }
    val size = properties.getAsFloat(2)
    // Font takes a whole size, so 12.6 asks it for 13, while the paint below keeps 12.6.
    val font = Font(family, size.roundToInt(), properties.getAsInteger(3), properties.getAsBoolean(4))
    gc.paint.typeface = TextUtil.getTypefaceFromFont(scope, font)
    gc.paint.textSize = size
  }

}
