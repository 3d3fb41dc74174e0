/*
 * Stores the line width on the GC itself, not on the paint as lineCap and lineJoin do.
 */
package com.eclipsesource.tabris.android.internal.nativeobject.gc.operation

import com.eclipsesource.tabris.android.internal.nativeobject.gc.GC
import com.eclipsesource.tabris.android.internal.nativeobject.gc.PrimitiveList

class LineWidthGcOperation : AbstractGcOperation("lineWidth", charArrayOf('?', 'D')) {

  override fun execute(gc: GC, properties: PrimitiveList) {
    assertPropertiesSize(properties, 2)
    gc.lineWidth = properties.getAsFloat(1)
  }

}
