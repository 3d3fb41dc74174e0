/*
 * Maps "tabris.Canvas" to CompositeCanvas views, which hold children like a Composite and also
 * draw a bitmap.
 */
package com.eclipsesource.tabris.android.internal.nativeobject.canvas

import com.eclipsesource.tabris.android.ActivityScope
import com.eclipsesource.tabris.android.internal.nativeobject.composite.CompositeHandler
import com.eclipsesource.v8.V8Object

/**
 * The widget a "tabris.GC" draws on.
 */
class CanvasHandler(private val scope: ActivityScope) : CompositeHandler<CompositeCanvas>(scope) {

  override val type = "tabris.Canvas"

  override fun create(id: String, properties: V8Object) = CompositeCanvas(scope)

  /**
   * The canvas drops its bitmap before the base destroy removes its children and the view.
   */
  override fun destroy(canvas: CompositeCanvas) {
    canvas.destroy()
    super.destroy(canvas)
  }

}
