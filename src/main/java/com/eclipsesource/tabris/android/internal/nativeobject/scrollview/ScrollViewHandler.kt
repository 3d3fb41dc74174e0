/*
 * Creates and drives the native ScrollView. It builds a horizontal or vertical scroll view around
 * a Composite that holds the children, handles the scrollToX and scrollToY calls, and destroys the
 * children on teardown. The "direction" property is read only in create, so it fixes the view type
 * for the view's life. The property list extends the base ViewHandler list with offset,
 * scroll-state and scrollbar properties, and swaps the inherited children property for its own.
 */
package com.eclipsesource.tabris.android.internal.nativeobject.scrollview

import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout

import com.eclipsesource.tabris.android.ActivityScope
import com.eclipsesource.tabris.android.CallbackProperty
import com.eclipsesource.tabris.android.Property
import com.eclipsesource.tabris.android.R
import com.eclipsesource.tabris.android.internal.ktx.getBooleanOrNull
import com.eclipsesource.tabris.android.internal.ktx.getFloat
import com.eclipsesource.tabris.android.internal.ktx.getStringOrNull
import com.eclipsesource.tabris.android.internal.ktx.childrenReversed
import com.eclipsesource.tabris.android.internal.ktx.toPixel
import com.eclipsesource.tabris.android.internal.nativeobject.composite.Composite
import com.eclipsesource.tabris.android.internal.nativeobject.view.ViewHandler
import com.eclipsesource.tabris.android.replaceOrAdd
import com.eclipsesource.v8.V8Object

import kotlin.math.roundToInt

class ScrollViewHandler(private val scope: ActivityScope) : ViewHandler<View>(scope) {

  override val type = "tabris.ScrollView"
  override val createProperties = listOf("direction")

  override val properties: List<Property<*, *>> by lazy {
    // replaceOrAdd puts the scroll-view ChildrenProperty in place of the inherited one, or appends
    // it if there is none.
    super.properties.replaceOrAdd(ChildrenProperty(scope)) + listOf<CallbackProperty<*, *>>(
        OffsetXProperty,
        OffsetYProperty,
        ScrollXStateProperty,
        ScrollYStateProperty,
        ScrollbarVisibleProperty
    )
  }

  override fun create(id: String, properties: V8Object): FrameLayout {
    val container = Composite(scope)
    // Any value other than "horizontal", including a missing one, gives a vertical view inflated
    // from a layout; its scope and container are assigned after inflation because the inflater
    // builds it without them.
    return if (properties.getStringOrNull("direction") == "horizontal") {
      TabrisHorizontalScrollView(scope, container)
    } else {
      val topContainer = scope.activity.layoutInflater.inflate(R.layout.vertical_scroll_view, null) as TabrisVerticalScrollView
      topContainer.scope = scope
      topContainer.container = container
      topContainer
    }
  }

  /**
   * Returns null for unknown method names, which keeps them apart from handled calls that return
   * Unit.
   */
  override fun call(view: View, method: String, properties: V8Object): Unit? {
    return if (method == "scrollToX") {
      scrollToX(view, properties)
    } else if (method == "scrollToY") {
      scrollToY(view, properties)
    } else {
      null
    }
  }

  private fun scrollToX(view: View, properties: V8Object) {
    // The offset is converted to pixels for this view and rounded, so a converted 12.5 becomes 13.
    val x = properties.getFloat("offset").toPixel(view).roundToInt()
    // The animated branch acts only on a horizontal scroll view, while the plain branch scrolls
    // whatever view is passed.
    if (properties.getBooleanOrNull("animate") == true) {
      (view as? TabrisHorizontalScrollView)?.smoothScrollTo(x, 0)
    } else {
      view.scrollTo(x, 0)
    }
  }

  private fun scrollToY(view: View, properties: V8Object) {
    val y = properties.getFloat("offset").toPixel(view).roundToInt()
    if (properties.getBooleanOrNull("animate") == true) {
      (view as? TabrisVerticalScrollView)?.smoothScrollTo(0, y)
    } else {
      view.scrollTo(0, y)
    }
  }

  override fun destroy(view: View) {
    // Only the two scroll view types carry a container; for any other view no children are
    // destroyed here.
    var container: ViewGroup? = null
    if (view is TabrisHorizontalScrollView) {
      container = view.container
    } else if (view is TabrisVerticalScrollView) {
      container = view.container
    }
    // Children are destroyed through the bridge in reverse order, before the base teardown of the
    // scroll view itself.
    container?.childrenReversed()?.forEach {
      scope.bridge.destroy(it)
    }
    super.destroy(view)
  }
}
