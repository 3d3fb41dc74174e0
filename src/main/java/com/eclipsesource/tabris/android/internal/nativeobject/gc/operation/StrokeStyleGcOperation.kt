/*
 * Sets the stroke color for later stroke operations from the four-integer list in the second
 * property, packed into one color int.
 */
package com.eclipsesource.tabris.android.internal.nativeobject.gc.operation

import com.eclipsesource.tabris.android.internal.nativeobject.gc.GC
import com.eclipsesource.tabris.android.internal.nativeobject.gc.PrimitiveList
import com.eclipsesource.tabris.android.internal.nativeobject.gc.colorTupleToInt
import com.eclipsesource.tabris.android.internal.nativeobject.gc.toIntegerList

class StrokeStyleGcOperation : AbstractGcOperation("strokeStyle", charArrayOf('?', '[', 'I', 'I', 'I', 'I', ']')) {

  override fun execute(gc: GC, properties: PrimitiveList) {
    assertPropertiesSize(properties, 2)
    // Only the GC's stroke color is stored here; the paint takes it up when a stroke runs.
    gc.strokeColor = properties.getAsList(1).toIntegerList().colorTupleToInt()
  }

}
