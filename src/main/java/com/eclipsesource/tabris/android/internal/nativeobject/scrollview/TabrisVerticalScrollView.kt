/*
 * A ScrollView inflated from a layout that holds at most one Composite and reports its vertical
 * scrolling to the script side. scope and container are assigned after inflation; touches and
 * scroll changes then feed a lazily built ScrollStateTracker, which reads scrollY and announces
 * state changes, while each scroll change also sends the offset in dip.
 */
package com.eclipsesource.tabris.android.internal.nativeobject.scrollview

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.widget.ScrollView
import com.eclipsesource.tabris.android.ActivityScope
import com.eclipsesource.tabris.android.internal.ktx.toDip
import com.eclipsesource.tabris.android.internal.nativeobject.composite.Composite

/**
 * Scrolls the container up and down and reports "scrollY" {offset} and "scrollYStateChanged"
 * {value}. Inflated from R.layout.vertical_scroll_view; scope and container are set after.
 */
class TabrisVerticalScrollView(context: Context, attrs: AttributeSet?) : ScrollView(context, attrs) {

  /**
   * Must be assigned before the first touch or scroll callback; reading it earlier throws
   * UninitializedPropertyAccessException.
   */
  lateinit var scope: ActivityScope

  /**
   * Removing the previous container first keeps a single child, which ScrollView requires;
   * assigning null only removes the old one.
   */
  var container: Composite? = null
    set(value) {
      field?.let { removeView(it) }
      field = value
      value?.let { addView(it) }
    }

  /**
   * Lazy because scope is only assigned after inflation: the first touch or scroll builds the
   * tracker with the scope set at that time.
   */
  internal val scrollStateTracker by lazy {
    ScrollStateTracker(scope,
      object : ScrollStateTracker.PositionProvider {
        override fun getPosition() = scrollY
      },
      object : ScrollStateTracker.ScrollStateListener {
        override fun onStateChanged(scrollState: ScrollStateTracker.ScrollState) {
          scope.remoteObject(this@TabrisVerticalScrollView)?.notify("scrollYStateChanged", "value", scrollState.id)
        }
      })
  }

  override fun onInterceptTouchEvent(event: MotionEvent): Boolean {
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
    // The offset goes out before the tracker is told, so a scroll event precedes any state change
    // this call raises.
    scope.remoteObject(this)?.notify("scrollY", "offset", y.toDip(this))
    scrollStateTracker.onScrollChanged()
  }

}
