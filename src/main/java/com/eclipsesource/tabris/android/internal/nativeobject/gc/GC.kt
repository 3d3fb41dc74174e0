/*
 * Holds the drawing state for a TabrisCanvas: the current Paint, Path, colors, alpha, line width
 * and gradient, plus a stack of saved states. init must run before other members are used, since
 * it creates the paint, stack, gradient and path. save and restore wrap Canvas.save and
 * Canvas.restore and push or pop the GC's own settings alongside them.
 */
package com.eclipsesource.tabris.android.internal.nativeobject.gc

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path

import androidx.core.graphics.ColorUtils

import com.eclipsesource.tabris.android.internal.ktx.multAlpha
import com.eclipsesource.tabris.android.internal.nativeobject.canvas.TabrisCanvas
import com.eclipsesource.tabris.android.internal.nativeobject.gc.operation.LinearGradient
import com.eclipsesource.tabris.android.internal.nativeobject.inkcanvas.InkCanvas

import java.util.LinkedList
import java.util.NoSuchElementException

import kotlin.math.roundToInt

class GC(val tabrisCanvas: TabrisCanvas) {

  private lateinit var drawingStates: LinkedList<DrawingState>
  lateinit var linearGradient: LinearGradient
    private set
  lateinit var path: Path
  lateinit var inkGCManager: InkGCManager
  lateinit var paint: Paint

  var strokeColor = Color.BLACK
  var fillColor = Color.BLACK
  var globalAlpha = 1f
  var lineWidth = 1f
  var verticalAlignment: String? = null

  fun init(width: Int, height: Int) {
    val isInkCanvas = tabrisCanvas is InkCanvas
    // Ink canvases get dithering instead of anti-aliasing, and only they get an InkGCManager, so
    // inkGCManager stays uninitialized otherwise.
    paint = Paint(if (isInkCanvas) Paint.DITHER_FLAG else Paint.ANTI_ALIAS_FLAG)
    paint.textSize = 12f
    drawingStates = LinkedList()
    linearGradient = LinearGradient()
    createNewPath()
    tabrisCanvas.initCanvas(width, height)
    if (isInkCanvas) {
      inkGCManager = InkGCManager(this).apply { init() }
    }
  }

  fun drawCurrentPath() {
    canvas?.drawPath(path, paint)
    // A gradient shader applies to one drawn path only: it is cleared and the gradient reset right
    // after drawing.
    if (paint.shader != null) {
      paint.shader = null
      this.linearGradient = LinearGradient()
    }
  }

  fun invalidate() {
    tabrisCanvas.invalidate()
  }

  fun createNewPath() {
    path = Path()
  }

  val canvas: Canvas?
    get() = tabrisCanvas.canvas

  fun getStrokeColorWithGlobalAlpha(): Int {
    // Scales the stroke alpha by globalAlpha, e.g. alpha 255 at globalAlpha 0.5 gives 127.5,
    // rounded to 128.
    return ColorUtils.setAlphaComponent(strokeColor, (Color.alpha(strokeColor) * globalAlpha).roundToInt())
  }

  fun getFillColorWithGlobalAlpha(): Int {
    return fillColor.multAlpha(globalAlpha)
  }

  fun save() {
    canvas?.save()
    val state = DrawingState()
    state.paint = paint
    state.fillColor = fillColor
    state.strokeColor = strokeColor
    state.lineWidth = lineWidth
    state.globalAlpha = globalAlpha
    state.verticalAlignment = verticalAlignment
    // The path and gradient are not part of the saved state.
    drawingStates.addLast(state)
    // Later changes go to a copy, so the Paint stored in the state keeps its values.
    paint = Paint(paint)
  }

  fun restore() {
    // The canvas is restored before the stack is checked, so an unmatched restore still pops the
    // canvas state when a canvas exists.
    canvas?.restore()
    try {
      val state: DrawingState? = drawingStates.removeLast()
      if (state != null) {
        paint = state.paint
        fillColor = state.fillColor
        strokeColor = state.strokeColor
        globalAlpha = state.globalAlpha
        lineWidth = state.lineWidth
        verticalAlignment = state.verticalAlignment
      }
    } catch (exception: NoSuchElementException) {
      // An unmatched restore surfaces as IllegalStateException rather than NoSuchElementException.
      throw IllegalStateException("Can not restore canvas state. There are no stored states in the GraphicalContext",
          exception)
    }
  }

  private class DrawingState {
    lateinit var paint: Paint
    var strokeColor = 0
    var fillColor = 0
    var globalAlpha = 0f
    var verticalAlignment: String? = null
    var lineWidth = 0f
  }

}
