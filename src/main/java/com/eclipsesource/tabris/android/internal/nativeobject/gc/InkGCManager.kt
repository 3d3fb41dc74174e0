/*
 * Turns touch and stylus input on an InkCanvas into ink strokes drawn with the GC's paint. init
 * must run first, because it installs the touch listener and the action that clears strokes. A
 * stroke runs through touchStart, touchMove and touchUp. These grow inkPath, draw it onto the
 * canvas and record points on the InkCanvas, while gc.paint is shared with the GC.
 */
package com.eclipsesource.tabris.android.internal.nativeobject.gc

import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.view.MotionEvent
import com.eclipsesource.tabris.android.internal.ktx.toDip
import com.eclipsesource.tabris.android.internal.nativeobject.inkcanvas.InkCanvas
import com.eclipsesource.tabris.android.internal.nativeobject.inkcanvas.InkInputMethod
import com.eclipsesource.tabris.android.internal.nativeobject.inkcanvas.InkPointer
import kotlin.math.abs

class InkGCManager(private val gc: GC) {

  val clearPaint: Paint = Paint().apply { xfermode = PorterDuffXfermode(PorterDuff.Mode.CLEAR) }

  var inkPath: Path = Path()

  fun init() {
    // Clearing wipes every pixel, resets the canvas matrix to identity and then repaints the GC's
    // current path with its paint.
    getInkCanvas().clearStrokesAction = {
      val inkCanvas = getInkCanvas()
      inkCanvas.canvas?.let {
        it.drawPaint(clearPaint)
        it.matrix = Matrix()
        it.drawPath(gc.path, gc.paint)
      }
      inkCanvas.invalidate()
    }
    getInkCanvas().setOnTouchListener { _, event -> this.onTouchEvent(event) }
  }

  fun onTouchEvent(event: MotionEvent): Boolean {
    val touchX = event.x.toDip(getInkCanvas())
    val touchY = event.y.toDip(getInkCanvas())

    // Coordinates are in dip. Rejected input and actions other than down, move and up return
    // false, which leaves the event unconsumed.
    if (!isValidInputMethod(event)) {
      return false
    }

    when (event.action) {
      MotionEvent.ACTION_DOWN -> touchStart(touchX, touchY, event.convertToolType())
      MotionEvent.ACTION_MOVE -> touchMove(touchX, touchY)
      MotionEvent.ACTION_UP -> touchUp()
      else -> return false
    }

    return true
  }

  /**
   * PEN mode accepts only a stylus as the first pointer, NONE rejects everything, and other modes
   * accept any tool.
   */
  private fun isValidInputMethod(event: MotionEvent) =
    (getInkCanvas().inputMethod != InkInputMethod.PEN || event.getToolType(0) == MotionEvent.TOOL_TYPE_STYLUS) &&
      (getInkCanvas().inputMethod != InkInputMethod.NONE)

  private fun touchStart(x: Float, y: Float, pointer: InkPointer) {
    inkPath.reset()
    inkPath.moveTo(x, y)

    getInkCanvas().addStroke(x, y, pointer)
    getInkCanvas().invalidate()

    // Each stroke start resets gc.paint to stroke style with the current stroke colour, global
    // alpha and line width.
    updatePaint()
  }

  private val touchTolerance: Float = 4F

  private fun touchMove(x: Float, y: Float) {
    val (lastX, lastY) = getInkCanvas().lastPosition
    val dx = abs(x - lastX)
    val dy = abs(y - lastY)
    // Small moves are skipped and not recorded. From a last position of (10, 10), a move to (12,
    // 13) has dx 2 and dy 3 and is ignored; a move to (14, 11) passes.
    if (dx >= touchTolerance || dy >= touchTolerance) {
      // The last point is the control point and the new one the end point. The whole path so far
      // is drawn again each time.
      inkPath.quadTo(lastX, lastY, x, y)
      drawCurrentInkPath()
      getInkCanvas().addPoint(x, y)
    }
    getInkCanvas().invalidate()
  }

  private fun touchUp() {
    val (lastX, lastY) = getInkCanvas().lastPosition
    // Ends at the last recorded position, not at the up event's coordinates, and the path is then
    // reset for the next stroke.
    inkPath.lineTo(lastX, lastY)

    drawCurrentInkPath()
    inkPath.reset()

    getInkCanvas().invalidate()
    getInkCanvas().notifyStrokeCollected()
  }

  /**
   * Only the first pointer's tool type is considered.
   */
  private fun MotionEvent.convertToolType() = when (this.getToolType(0)) {
    MotionEvent.TOOL_TYPE_STYLUS -> InkPointer.PEN
    else -> InkPointer.TOUCH
  }

  private fun updatePaint() {
    gc.paint.apply {
      style = Paint.Style.STROKE
      color = gc.getStrokeColorWithGlobalAlpha()
      strokeWidth = gc.lineWidth
    }
  }

  /**
   * Throws ClassCastException if the GC's canvas is not an InkCanvas.
   */
  private fun getInkCanvas() = gc.tabrisCanvas as InkCanvas

  private fun drawCurrentInkPath() {
    // Nothing is drawn while the InkCanvas has no canvas.
    getInkCanvas().canvas?.drawPath(inkPath, gc.paint)
  }
}
