/*
 * Both times read the first and last recorded points, so they throw on a stroke with no points.
 */
package com.eclipsesource.tabris.android.internal.nativeobject.inkcanvas

/**
 * The points of one stroke, from touching down to lifting up; times in ms since the epoch.
 */
class InkStroke(val input: InkPointer) {

  val points = mutableListOf<InkPoint>()

  val strokeStartedTime: Long
    get() = points.first().timestamp

  val strokeDuration: Long
    get() = points.last().timestamp - strokeStartedTime

}
