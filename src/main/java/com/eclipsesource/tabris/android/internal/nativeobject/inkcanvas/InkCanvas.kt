/*
 * Collects ink strokes drawn on a composite canvas and reports each finished stroke to its remote
 * object as nested maps. addStroke opens a stroke with its first point and addPoint extends the
 * latest one. notifyStrokeCollected serializes that latest stroke, and clearStrokes empties the
 * list before running the optional clearStrokesAction.
 */
package com.eclipsesource.tabris.android.internal.nativeobject.inkcanvas

import com.eclipsesource.tabris.android.ActivityScope
import com.eclipsesource.tabris.android.internal.nativeobject.canvas.CompositeCanvas

open class InkCanvas(override val scope: ActivityScope) : CompositeCanvas(scope) {

  val strokes = mutableListOf<InkStroke>()
  var inputMethod: InkInputMethod = InkInputMethod.ANY
  var clearStrokesAction: (() -> Unit)? = null

  /**
   * Needs at least one stroke, because last() throws on an empty list, as it does in addPoint.
   */
  val lastPosition: InkPosition
    get() = strokes.last().points.last().position

  fun addStroke(x: Float, y: Float, input: InkPointer) {
    strokes.add(InkStroke(input).apply { points.add(InkPoint(InkPosition(x, y))) })
  }

  fun addPoint(x: Float, y: Float) {
    strokes.last().points.add(InkPoint(InkPosition(x, y)))
  }

  fun clearStrokes() {
    strokes.clear()
    clearStrokesAction?.invoke()
  }

  fun notifyStrokeCollected() {
    // Failures, such as notifying before any stroke exists, are logged rather than propagated.
    try {
      val stroke = strokes.last()
      val strokeJson = mapOf(
        "points" to stroke.points.map {
          mapOf(
            "position" to mapOf(
              "x" to it.position.x,
              "y" to it.position.y
            ),
            "pressure" to it.pressure,
            "timestamp" to it.timestamp
          )
        },
        "strokeDuration" to stroke.strokeDuration,
        "strokeStartedTime" to stroke.strokeStartedTime,
        "input" to stroke.input.id
      )
      scope.remoteObject(this)?.notify(
        "strokeCollected", mapOf("stroke" to strokeJson)
      )
    } catch (e: Exception) {
      scope.log.error(e)
    }
  }
}
