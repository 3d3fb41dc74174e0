/*
 * Fans activity callbacks out to registered listeners. TabrisActivity calls the notify methods and
 * falls back to its own handling when they return false. Each notify iterates over a copy of its
 * list, so a listener may add or remove listeners while it is being called. Key-down and
 * dispatch-key stop at the first listener that consumes the event, while touch events always reach
 * all listeners.
 */
package com.eclipsesource.tabris.android

import android.content.Intent
import android.view.KeyEvent
import android.view.MotionEvent

/**
 * The activity's events, handed to the native objects that listen to them.
 */
class Events {

  /**
   * None of the lists filters duplicates, so a listener added twice is called twice.
   */
  private val activityStateListeners = mutableListOf<ActivityStateListener>()
  private val keyDownListeners = mutableListOf<KeyDownListener>()
  private val dispatchKeyEventListeners = mutableListOf<DispatchKeyEventListener>()
  private val touchEventListeners = mutableListOf<TouchEventListener>()

  fun addActivityStateListener(listener: ActivityStateListener) {
    activityStateListeners.add(listener)
  }

  fun addKeyDownListener(listener: KeyDownListener) {
    keyDownListeners.add(listener)
  }

  fun addDispatchKeyEventListener(listener: DispatchKeyEventListener) {
    dispatchKeyEventListeners.add(listener)
  }

  fun removeDispatchKeyEventListener(listener: DispatchKeyEventListener) {
    dispatchKeyEventListeners.remove(listener)
  }

  fun addTouchEventListener(listener: TouchEventListener) {
    touchEventListeners.add(listener)
  }

  fun removeTouchEventListener(listener: TouchEventListener) {
    touchEventListeners.remove(listener)
  }

  fun notifyActivityStateChanged(activityState: ActivityState, intent: Intent? = null) {
    activityStateListeners.toList().forEach { it.activityStateChanged(activityState, intent) }
  }

  /**
   * Listeners of higher priority come first; the first that consumes the event ends the search.
   */
  fun notifyKeyDown(keyEvent: KeyEvent): Boolean =
    keyDownListeners.sortedByDescending { it.keyDownPriority }.any { it.onKeyDown(keyEvent) }

  /**
   * Listeners are asked in registration order, and true means one of them consumed the event.
   */
  fun notifyDispatchKeyEvent(keyEvent: KeyEvent): Boolean =
    dispatchKeyEventListeners.toList().any { it.onDispatchKeyEvent(keyEvent) }

  /**
   * Every listener sees the event.
   */
  fun notifyTouchEvent(event: MotionEvent): Boolean =
    touchEventListeners.toList().map { it.onTouchEvent(event) }.any { it }

  interface ActivityStateListener {
    fun activityStateChanged(activityState: ActivityState, intent: Intent?)
  }

  interface KeyDownListener {
    val keyDownPriority: Priority
    fun onKeyDown(keyEvent: KeyEvent): Boolean

    /**
     * VERY_HIGH is the only priority, so the stable sort in notifyKeyDown keeps registration
     * order.
     */
    enum class Priority { VERY_HIGH }
  }

  interface DispatchKeyEventListener {
    fun onDispatchKeyEvent(keyEvent: KeyEvent): Boolean
  }

  interface TouchEventListener {
    fun onTouchEvent(event: MotionEvent): Boolean
  }

}
