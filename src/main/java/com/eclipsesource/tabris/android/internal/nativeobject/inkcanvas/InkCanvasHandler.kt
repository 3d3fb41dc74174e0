/*
 * Maps the JavaScript type "tabris.InkCanvas" to InkCanvas instances and adds the input method to
 * the composite properties. It routes clearStrokes and toBlob calls, and any other method yields
 * null.
 */
package com.eclipsesource.tabris.android.internal.nativeobject.inkcanvas

import com.eclipsesource.tabris.android.ActivityScope
import com.eclipsesource.tabris.android.Property
import com.eclipsesource.tabris.android.internal.ktx.getFloatOrNull
import com.eclipsesource.tabris.android.internal.ktx.getStringOrNull
import com.eclipsesource.tabris.android.internal.ktx.getUnmanagedFunction
import com.eclipsesource.tabris.android.internal.nativeobject.canvas.TabrisCanvas
import com.eclipsesource.tabris.android.internal.nativeobject.composite.CompositeHandler
import com.eclipsesource.v8.V8Object
import kotlin.math.roundToInt

class InkCanvasHandler(private val scope: ActivityScope) : CompositeHandler<InkCanvas>(scope) {

  override val type = "tabris.InkCanvas"

  override val properties: List<Property<*, *>> by lazy {
    super.properties + listOf(InputMethodProperty)
  }

  override fun create(id: String, properties: V8Object): InkCanvas = InkCanvas(scope)

  override fun call(canvas: InkCanvas, method: String, properties: V8Object) = when (method) {
    "clearStrokes" -> canvas.clearStrokes()
    "toBlob" -> {
      // A missing or unrecognized mimeType falls back to PNG.
      val format = TabrisCanvas.BlobFormat.find(properties.getStringOrNull("mimeType"))
          ?: TabrisCanvas.BlobFormat.PNG
      // The given quality is multiplied by 100 and rounded, so 0.854 becomes 85. Without a
      // quality, the format's own default is used.
      val quality = properties.getFloatOrNull("quality")?.let { (it * 100).roundToInt() }
          ?: format.quality
      val onSuccess = properties.getUnmanagedFunction(scope, "onSuccess")
      canvas.toBlob(format, quality, onSuccess)
    }
    else -> null
  }

  /**
   * The canvas is destroyed before the base handler's own cleanup.
   */
  override fun destroy(canvas: InkCanvas) {
    canvas.destroy()
    super.destroy(canvas)
  }
}
