/*
 * Holds one ink sample, with pressure defaulting to zero and timestamp to the current wall-clock
 * time.
 */
package com.eclipsesource.tabris.android.internal.nativeobject.inkcanvas

import com.eclipsesource.tabris.android.internal.toolkit.util.WallClock

data class InkPoint(
  val position: InkPosition,
  val pressure: Float = 0.0f,
  val timestamp: Long = WallClock().getCurrentTime()
)
