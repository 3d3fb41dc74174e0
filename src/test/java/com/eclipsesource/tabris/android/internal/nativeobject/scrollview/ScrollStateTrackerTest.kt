/*
 * Feeds a scroll state tracker touch events and scroll changes at a position the test controls,
 * and checks that the listener receives DRAG, SCROLL and REST once each, in that order.
 */
package com.eclipsesource.tabris.android.internal.nativeobject.scrollview

import android.view.MotionEvent
import com.eclipsesource.tabris.android.TestApp
import com.eclipsesource.tabris.android.idle
import com.eclipsesource.tabris.android.internal.nativeobject.scrollview.ScrollStateTracker.ScrollState
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ScrollStateTrackerTest {

  @Test
  fun reportsDragScrollAndRestOncePerChange() {
    var position = 0
    val states = mutableListOf<ScrollState>()
    val tracker = ScrollStateTracker(TestApp.start("").scope,
      object : ScrollStateTracker.PositionProvider { override fun getPosition() = position },
      object : ScrollStateTracker.ScrollStateListener { override fun onStateChanged(scrollState: ScrollState) { states.add(scrollState) } })
    tracker.onInterceptTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0f, 0f, 0))
    // Both changes come while the finger is down; the listener gets a single DRAG, even after 500
    // ms.
    tracker.onScrollChanged()
    tracker.onScrollChanged()
    idle(500)
    assertEquals(listOf(ScrollState.DRAG), states)
    // After the finger lifts, the position moves from 10 to 20 while the tracker polls, giving
    // SCROLL. REST follows only after another 100 ms with the position still at 20.
    tracker.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0f, 0f, 0))
    position = 10
    tracker.onScrollChanged()
    idle(100)
    position = 20
    idle(100)
    assertEquals(listOf(ScrollState.DRAG, ScrollState.SCROLL), states)
    idle(100)
    assertEquals(listOf(ScrollState.DRAG, ScrollState.SCROLL, ScrollState.REST), states)
  }

}
