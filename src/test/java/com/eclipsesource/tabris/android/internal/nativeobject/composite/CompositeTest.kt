/*
 * Checks how Composites lay out and form a tree. Bounds become pixel positions, and background,
 * corner radius, padding, enabled and visible reach the views. Setting children or destroying a
 * Composite updates the view hierarchy. Ids follow creation order: content is "$1", outer "$2", a
 * "$3" and b "$4".
 */
package com.eclipsesource.tabris.android.internal.nativeobject.composite

import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.view.View
import android.view.ViewGroup
import com.eclipsesource.tabris.android.TabrisActivity
import com.eclipsesource.tabris.android.TestApp
import com.eclipsesource.tabris.android.eval
import com.eclipsesource.tabris.android.idle
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class CompositeTest {

  /**
   * The result is null once an id has left the registry, which the last check relies on after
   * destroy.
   */
  private fun TabrisActivity.view(id: String) = scope.objectRegistry.registryById[id]?.nativeObject as View?

  @Test
  fun compositesNestAndPlaceTheirChildrenByBounds() {
    val activity = TestApp.start("""
      var content = tabris.create('tabris.ContentView');
      var outer = tabris.create('tabris.Composite', {bounds: [10, 20, 200, 100], background: {type: 'color', color: [255, 0, 0, 255]}, cornerRadius: 8, padding: [5, 6, 0, 0]});
      var a = tabris.create('tabris.Composite', {bounds: [1, 2, 30, 40], enabled: false});
      var b = tabris.create('tabris.Composite', {bounds: [50, 0, 10, 10], visible: false});
      tabris.nativeBridge.set(content, {children: [outer]});
      tabris.nativeBridge.set(outer, {children: [b, a]});
    """)
    idle()
    // Bounds are in dp, so expected pixel values are the dp values multiplied by density and
    // truncated to Int.
    val d = activity.resources.displayMetrics.density
    val content = activity.view("$1") as ViewGroup
    val outer = activity.view("$2") as ViewGroup
    val a = activity.view("$3")!!
    assertSame(activity.scope.tabrisView, content.parent)
    assertEquals(listOf(10, 20, 200, 100).map { (it * d).toInt() }, listOf(outer.left, outer.top, outer.width, outer.height))
    // a is shifted by outer's padding: left 1 + 5 = 6 and top 2 + 6 = 8. So the first two padding
    // values act as left and top here.
    assertEquals(listOf(6, 8, 30, 40).map { (it * d).toInt() }, listOf(a.left, a.top, a.width, a.height))
    assertEquals(Color.RED, (outer.background as GradientDrawable).color!!.defaultColor)
    assertEquals(8 * d, (outer.background as GradientDrawable).cornerRadius)
    assertFalse(a.isEnabled)
    assertEquals(View.INVISIBLE, activity.view("$4")!!.visibility)
    // The children list [b, a] keeps its order, so a sits at index 1.
    assertSame(a, outer.getChildAt(1))

    activity.eval("tabris.nativeBridge.set(outer, {children: [a]})")
    // Setting children to [a] alone removes b from outer.
    assertEquals(listOf(a), (0 until outer.childCount).map { outer.getChildAt(it) })
    activity.eval("tabris.nativeBridge.destroy(outer)")
    assertEquals(0, content.childCount)
    // Destroying outer empties content and also removes its child a from the registry.
    assertNull(activity.view("$3"))
  }

}
