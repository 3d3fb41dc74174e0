/*
 * A HorizontalScrollView around one Composite that reports its scrolling to the script side. Every
 * intercepted or handled touch and every scroll change is fed into a ScrollStateTracker, which
 * reads scrollX through its PositionProvider and calls its ScrollStateListener on each state
 * change. Scroll changes send the new offset in dip and state changes send the state id; both are
 * skipped when the view has no remote object.
 */
package com.eclipsesource.tabris.android.internal.nativeobject.scrollview

import android.annotation.SuppressLint
import android.view.MotionEvent
import android.widget.HorizontalScrollView
import com.eclipsesource.tabris.android.ActivityScope
import com.eclipsesource.tabris.android.internal.ktx.toDip
import com.eclipsesource.tabris.android.internal.nativeobject.composite.Composite

/**
 * Scrolls the container sideways and reports "scrollX" {offset} and "scrollXStateChanged" {value}.
 */
@SuppressLint("ViewConstructor")
class TabrisHorizontalScrollView(private val scope: ActivityScope, val container: Composite) : HorizontalScrollView(scope.activity) {

  /**
   * Created with the view, so the tracker exists before the first touch or scroll callback can
   * reach it.
   */
  internal val scrollStateTracker = ScrollStateTracker(scope,
    object : ScrollStateTracker.PositionProvider {
      override fun getPosition() = scrollX
    },
    object : ScrollStateTracker.ScrollStateListener {
      override fun onStateChanged(scrollState: ScrollStateTracker.ScrollState) {
        scope.remoteObject(this@TabrisHorizontalScrollView)?.notify("scrollXStateChanged", "value", scrollState.id)
      }
    })

  init {
    // isFillViewport stretches the container to at least the width of the viewport, so short
    // content still spans the whole view.
    isFillViewport = true
    addView(container)
  }

  override fun onInterceptTouchEvent(event: MotionEvent): Boolean {
    // The tracker sees each event before super decides whether to intercept it, and its result is
    // not used, so it never changes that decision.
    scrollStateTracker.onInterceptTouchEvent(event)
    return super.onInterceptTouchEvent(event)
  }

  @SuppressLint("ClickableViewAccessibility")
  override fun onTouchEvent(event: MotionEvent): Boolean {
    scrollStateTracker.onTouchEvent(event)
    return super.onTouchEvent(event)
  }

  override fun onScrollChanged(x: Int, y: Int, oldX: Int, oldY: Int) {
    super.onScrollChanged(x, y, oldX, oldY)
    scope.remoteObject(this)?.notify("scrollX", "offset", x.toDip(this))
    // The offset goes out before the tracker is told, so a scroll event precedes any state change
    // this call raises.
    scrollStateTracker.onScrollChanged()
  }

}
