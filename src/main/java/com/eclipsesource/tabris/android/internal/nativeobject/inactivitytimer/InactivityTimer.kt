/*
 * Sends a "timeout" notification to the timer's remote object once no touch or key input has
 * arrived for delay milliseconds after start(). Input reaches it through listeners added at
 * construction, and only destroy() removes them.
 */
package com.eclipsesource.tabris.android.internal.nativeobject.inactivitytimer

import android.view.KeyEvent
import android.view.MotionEvent
import com.eclipsesource.tabris.android.ActivityScope
import com.eclipsesource.tabris.android.Events

open class InactivityTimer(
  private val scope: ActivityScope
) : Events.TouchEventListener, Events.DispatchKeyEventListener {

  private var active = false
  var delay: Long = 0
  private val timerRunnable = TimerRunnable()

  init {
    scope.events.addTouchEventListener(this)
    scope.events.addDispatchKeyEventListener(this)
  }

  override fun onTouchEvent(event: MotionEvent): Boolean {
    restart()
    return false
  }

  override fun onDispatchKeyEvent(keyEvent: KeyEvent): Boolean {
    restart()
    return false
  }

  open fun destroy() {
    cancel()
    scope.events.removeTouchEventListener(this)
    scope.events.removeDispatchKeyEventListener(this)
  }

  open fun restart() {
    // Only an armed timer is re-posted, so input before start() or after a timeout or cancel does
    // not arm it. Cancelling first keeps a single pending callback.
    if (active) {
      cancel()
      start()
    }
  }

  open fun start() {
    active = true
    scope.tabrisView.postOnAnimationDelayed(timerRunnable, delay)
  }

  open fun cancel() {
    active = false
    scope.tabrisView.removeCallbacks(timerRunnable)
  }

  private inner class TimerRunnable : Runnable {

    override fun run() {
      active = false
      scope.remoteObject(this@InactivityTimer)?.notify("timeout")
    }
  }
}
