/*
 * Pulls a refresh composite with synthetic touches and checks that the pull sends a refresh event,
 * that the JS refreshIndicator property drives the spinner, and that a pull sends nothing while
 * refreshEnabled is false. Children set from JS go into the view's inner composite, not directly
 * into the RefreshComposite.
 */
package com.eclipsesource.tabris.android.internal.nativeobject.refreshcomposite

import android.graphics.Canvas
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import com.eclipsesource.tabris.android.TestApp
import com.eclipsesource.tabris.android.eval
import com.eclipsesource.tabris.android.idle
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class RefreshCompositeTest {

  @Test
  fun pullSendsRefreshAndIndicatorFollowsJs() {
    val activity = TestApp.start("""
      var log = [];
      var content = tabris.create('tabris.ContentView');
      var refresh = tabris.create('tabris.RefreshComposite', {bounds: [0, 0, 300, 400]});
      var child = tabris.create('tabris.Composite', {bounds: [0, 0, 300, 100]});
      tabris.nativeBridge.set(content, {children: [refresh]});
      tabris.nativeBridge.set(refresh, {children: [child]});
      tabris.on(refresh, 'refresh', function() { log.push('refresh'); });
    """)
    idle()
    val view = activity.scope.objectRegistry.registryById["$2"]!!.nativeObject as RefreshComposite
    // Child $3 is placed inside view.composite.
    assertSame(view.composite, (activity.scope.objectRegistry.registryById["$3"]!!.nativeObject as View).parent)
    fun pull() {
      val t = SystemClock.uptimeMillis()
      // All events share one down time and are spaced 20 ms apart: down at y 10, a move of 20 px,
      // a move to 390 and release there.
      listOf(MotionEvent.ACTION_DOWN to 10f, MotionEvent.ACTION_MOVE to 30f, MotionEvent.ACTION_MOVE to 390f, MotionEvent.ACTION_UP to 390f)
        .forEachIndexed { i, (action, y) -> view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, action, 100f, y, 0)) }
      // The spinner's animation runs as it is drawn (which Robolectric's window does not do); its
      // end sends the event.
      val drawChild = ViewGroup::class.java.getDeclaredMethod("drawChild", Canvas::class.java, View::class.java, Long::class.java)
      drawChild.isAccessible = true
      // Child 1 is the spinner; frames at 0, 1000 and 1001 ms after the pull carry its animation
      // past the end.
      listOf(0, 1000, 1001).forEach { drawChild.invoke(view, Canvas(), view.getChildAt(1), t + it) }
    }
    pull()
    assertEquals("[\"refresh\"]", activity.eval("JSON.stringify(log)"))
    // refreshIndicator false ends the refreshing the pull started, and true starts it again.
    activity.eval("tabris.nativeBridge.set(refresh, {refreshIndicator: false})")
    assertFalse(view.isRefreshing)
    activity.eval("tabris.nativeBridge.set(refresh, {refreshIndicator: true})")
    assertTrue(view.isRefreshing)
    activity.eval("tabris.nativeBridge.set(refresh, {refreshIndicator: false, refreshEnabled: false})")
    // With refreshing disabled the same pull leaves the log unchanged.
    pull()
    assertEquals("[\"refresh\"]", activity.eval("JSON.stringify(log)"))
  }

}
