/*
 * Derives a rest, drag or scroll state from touch events and scroll callbacks, and passes each
 * change to the listener. A touch-down marks the view as touched, and scroll changes while touched
 * mean DRAG, otherwise SCROLL. After a touch-up, a cancel or an untouched scroll, a check runs on
 * the scope handler every 100 ms. It moves to REST once the view is untouched and the position
 * read matches the previous check.
 */
package com.eclipsesource.tabris.android.internal.nativeobject.scrollview

import android.view.MotionEvent

import com.eclipsesource.tabris.android.Scope

open class ScrollStateTracker(private val scope: Scope,
                              internal val positionProvider: PositionProvider,
                              internal val scrollStateListener: ScrollStateListener) {

  var scrollState = ScrollState.REST
  private var touched = false
  /**
   * Int.MIN_VALUE marks that no position has been sampled, so after a reset two checks normally
   * have to read the same position before REST.
   */
  private var prevPosition = Int.MIN_VALUE

  private val scrollStateChecker = Runnable {
    val position = positionProvider.getPosition()
    if (touched || prevPosition != position) {
      prevPosition = position
      scheduleScrollStateCheck()
    } else {
      prevPosition = Int.MIN_VALUE
      fireScrollStateChanged(ScrollState.REST)
    }
  }

  open fun onInterceptTouchEvent(event: MotionEvent) {
    when (event.action) {
      MotionEvent.ACTION_DOWN -> touched = true
    }
  }

  open fun onTouchEvent(event: MotionEvent) {
    when (event.action) {
      MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
        touched = false
        scheduleScrollStateCheck()
      }
    }
  }

  open fun onScrollChanged() {
    if (touched) {
      fireScrollStateChanged(ScrollState.DRAG)
    } else {
      fireScrollStateChanged(ScrollState.SCROLL)
      scheduleScrollStateCheck()
    }
  }

  private fun fireScrollStateChanged(scrollState: ScrollState) {
    // Equal states are dropped, so a stream of scroll callbacks reports SCROLL only once.
    if (this.scrollState != scrollState) {
      this.scrollState = scrollState
      scrollStateListener.onStateChanged(scrollState)
    }
  }

  private fun scheduleScrollStateCheck() {
    val handler = scope.handler
    // Removing first keeps at most one pending check, so repeated calls push the check back
    // instead of stacking it.
    handler.removeCallbacks(scrollStateChecker)
    handler.postDelayed(scrollStateChecker, 100)
  }

  enum class ScrollState(val id: String) {
    REST("rest"),
    DRAG("drag"),
    SCROLL("scroll")
  }

  interface PositionProvider {
    fun getPosition(): Int
  }

  interface ScrollStateListener {
    fun onStateChanged(scrollState: ScrollState)
  }
}
