/*
 * Adds a color stop to the GC's linear gradient from an integer position and a color tuple.
 */
package com.eclipsesource.tabris.android.internal.nativeobject.gc.operation

import com.eclipsesource.tabris.android.internal.nativeobject.gc.GC
import com.eclipsesource.tabris.android.internal.nativeobject.gc.PrimitiveList
import com.eclipsesource.tabris.android.internal.nativeobject.gc.colorTupleToInt
import com.eclipsesource.tabris.android.internal.nativeobject.gc.toIntegerList

class AddColorStopGcOperation : AbstractGcOperation("addColorStop", charArrayOf('?', 'I', '[', 'I', 'I', 'I', 'I', ']')) {

  override fun execute(gc: GC, properties: PrimitiveList) {
    // Three elements: element 0, the position and the nested color list, which is turned into an
    // integer list and then a single color int.
    assertPropertiesSize(properties, 3)
    val position = properties.getAsInteger(1)
    val color = properties.getAsList(2).toIntegerList().colorTupleToInt()
    gc.linearGradient.addColor(position, color);
  }

}
