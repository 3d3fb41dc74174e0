/*
 * Hands save to the GC. It has no packed values, so no size check is made.
 */
package com.eclipsesource.tabris.android.internal.nativeobject.gc.operation

import com.eclipsesource.tabris.android.internal.nativeobject.gc.GC
import com.eclipsesource.tabris.android.internal.nativeobject.gc.PrimitiveList

class SaveGcOperation : AbstractGcOperation("save", charArrayOf()) {

  override fun execute(gc: GC, properties: PrimitiveList) {
    gc.save()
  }

}
