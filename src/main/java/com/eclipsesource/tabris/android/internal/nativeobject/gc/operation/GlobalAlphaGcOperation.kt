/*
 * Stores the global alpha on the GC. It takes effect later, where fill colors are computed by
 * getFillColorWithGlobalAlpha.
 */
package com.eclipsesource.tabris.android.internal.nativeobject.gc.operation

import com.eclipsesource.tabris.android.internal.nativeobject.gc.GC
import com.eclipsesource.tabris.android.internal.nativeobject.gc.PrimitiveList

class GlobalAlphaGcOperation : AbstractGcOperation("globalAlpha", charArrayOf('?', 'D')) {

  override fun execute(gc: GC, properties: PrimitiveList) {
    assertPropertiesSize(properties, 2)
    gc.globalAlpha = properties.getAsFloat(1)
  }

}
