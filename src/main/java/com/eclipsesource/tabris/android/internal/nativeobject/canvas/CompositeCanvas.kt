/*
 * A Composite that paints a bitmap behind its children, lends a GC a Canvas over that bitmap and
 * encodes it on request. initCanvas must run before anything is drawn, and destroy drops both.
 */
package com.eclipsesource.tabris.android.internal.nativeobject.canvas

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Rect
import com.eclipsesource.tabris.android.ActivityScope
import com.eclipsesource.tabris.android.internal.ktx.callAndClose
import com.eclipsesource.tabris.android.internal.ktx.toV8ArrayBuffer
import com.eclipsesource.tabris.android.internal.nativeobject.composite.Composite
import com.eclipsesource.v8.V8Function
import kotlinx.coroutines.launch
import java.io.ByteArrayOutputStream

open class CompositeCanvas(open val scope: ActivityScope) : Composite(scope), TabrisCanvas {

  final override var bitmap: Bitmap? = null
    private set
  final override var canvas: Canvas? = null
    private set

  init {
    // ViewGroups skip onDraw by default; without this the bitmap would never show.
    setWillNotDraw(false)
  }

  override fun initCanvas(width: Int, height: Int) {
    // Replaces any earlier bitmap, so what was drawn before is lost.
    bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).also { canvas = Canvas(it) }
  }

  override fun onDraw(canvas: Canvas) {
    super.onDraw(canvas)
    // The bitmap is stretched to the view's size: a 100x50 bitmap in a 200x100 view is drawn at
    // twice the scale.
    bitmap?.let { canvas.drawBitmap(it, null, Rect(0, 0, width, height), null) }
  }

  override fun toBlob(format: TabrisCanvas.BlobFormat, quality: Int, onSuccess: V8Function) {
    // Encoding runs in this view's coroutine scope. When there is no scope, nothing is launched
    // and onSuccess is not called here.
    scope.coroutineScope(this)?.launch {
      val bytes = bitmap?.let { ByteArrayOutputStream().apply { it.compress(format.compressFormat, quality, this) }.toByteArray() }
      onSuccess.callAndClose(scope, bytes?.toV8ArrayBuffer(scope))
    }
  }

  override fun destroy() {
    bitmap = null
    canvas = null
  }

}
