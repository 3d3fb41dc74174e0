/*
 * Checks that a timer with a 1000 ms delay fires its timeout only after a full second with no user
 * input, and never after a start that is followed by cancel. Touch and key events dispatched to
 * the activity restart the countdown, and timeouts() counts the fired events by reading the length
 * of the JS log.
 */
package com.eclipsesource.tabris.android.internal.nativeobject.inactivitytimer

import android.os.SystemClock
import android.view.KeyEvent
import android.view.MotionEvent
import com.eclipsesource.tabris.android.TestApp
import com.eclipsesource.tabris.android.eval
import com.eclipsesource.tabris.android.idle
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class InactivityTimerTest {

  @Test
  fun timesOutAfterDelayUnlessTouchedOrCancelled() {
    val activity = TestApp.start("""
      var log = [];
      var timer = tabris.create('tabris.InactivityTimer', {delay: 1000});
      tabris.on(timer, 'timeout', function() { log.push(1); });
      tabris.nativeBridge.call(timer, 'start', {});
    """)
    fun timeouts() = (activity.eval("log.length") as Number).toInt()
    // The touch at 600 ms restarts the countdown, which moves the deadline from 1000 ms to 1600
    // ms.
    idle(600)
    val t = SystemClock.uptimeMillis()
    activity.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1f, 1f, 0))
    idle(600)
    // The key event at 1200 ms moves the deadline to 2200 ms.
    activity.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A))
    idle(900)
    // At 2100 ms the timer has 100 ms to go, so nothing has fired yet; at 2300 ms exactly one
    // timeout has fired.
    assertEquals(0, timeouts())
    idle(200)
    assertEquals(1, timeouts())
    // Start followed by cancel in the same script leaves nothing running, so two idle seconds add
    // no timeout.
    activity.eval("tabris.nativeBridge.call(timer, 'start', {}); tabris.nativeBridge.call(timer, 'cancel', {})")
    idle(2000)
    assertEquals(1, timeouts())
  }

}
