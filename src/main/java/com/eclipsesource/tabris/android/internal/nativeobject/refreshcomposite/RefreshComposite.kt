/*
 * Hosts one Composite that fills a swipe-to-refresh layout, and reports each pull-to-refresh to
 * the remote object as a "refresh" notification. The enabled state of the content and of the
 * refresh gesture are kept apart: setEnabled goes to the composite, while gestureEnabled goes to
 * the layout.
 */
package com.eclipsesource.tabris.android.internal.nativeobject.refreshcomposite

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.eclipsesource.tabris.android.ActivityScope
import com.eclipsesource.tabris.android.internal.ktx.unconstrainHeightSpec
import com.eclipsesource.tabris.android.internal.ktx.unconstrainWidthSpec
import com.eclipsesource.tabris.android.internal.nativeobject.composite.Composite

class RefreshComposite(private val scope: ActivityScope) : SwipeRefreshLayout(scope.activity) {
  /**
   * Looks up the remote object on each refresh, so nothing is sent while none is registered for
   * this view.
   */
  internal val refreshListener = SwipeRefreshLayout.OnRefreshListener {
    scope.remoteObject(this)?.notify("refresh")
  }
  internal lateinit var composite: Composite

  var gestureEnabled = true
    set(value) {
      field = value
      // Calls super directly because the overridden setEnabled forwards to the composite, not to
      // the layout.
      super.setEnabled(value)
    }

  init {
    composite = Composite(scope)
    addView(composite, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)
    setOnRefreshListener(refreshListener)
  }

  override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
    super.onMeasure(unconstrainWidthSpec(widthMeasureSpec), unconstrainHeightSpec(heightMeasureSpec))
  }

  override fun setEnabled(enabled: Boolean) {
    // setEnabled can run before init assigns composite, and reading an unassigned lateinit field
    // would throw, so until then the layout itself takes the value.
    if (this::composite.isInitialized) {
      composite.setEnabled(enabled)
    } else {
      super.setEnabled(enabled)
    }
  }

  /**
   * Reports only the gesture flag, so enabling or disabling the content through setEnabled never
   * changes what this returns.
   */
  override fun isEnabled() = gestureEnabled
}
