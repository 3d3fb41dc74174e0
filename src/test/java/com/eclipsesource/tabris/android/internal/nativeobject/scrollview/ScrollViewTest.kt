package com.eclipsesource.tabris.android.internal.nativeobject.scrollview

import android.os.SystemClock
import android.view.MotionEvent
import com.eclipsesource.tabris.android.TestApp
import com.eclipsesource.tabris.android.eval
import com.eclipsesource.tabris.android.idle
import com.eclipsesource.tabris.android.unknownProperties
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ScrollViewTest {

  @Test
  fun scrollsContentAndReportsScrollEvents() {
    val activity = TestApp.start("""
      var log = [];
      var content = tabris.create('tabris.ContentView');
      var v = tabris.create('tabris.ScrollView', {bounds: [0, 0, 100, 100], scrollbarVisible: false});
      var h = tabris.create('tabris.ScrollView', {direction: 'horizontal', bounds: [0, 100, 100, 100]});
      var a = tabris.create('tabris.Composite', {bounds: [0, 0, 100, 1000]});
      var b = tabris.create('tabris.Composite', {bounds: [0, 0, 1000, 100]});
      tabris.nativeBridge.set(content, {children: [v, h]});
      tabris.nativeBridge.set(v, {children: [a]});
      tabris.nativeBridge.set(h, {children: [b]});
      ['scrollY', 'scrollYStateChanged', 'scrollX', 'scrollXStateChanged'].forEach(function(event) {
        tabris.on(v, event, function(e) { log.push(event + ' ' + (e.offset || e.value)); });
        tabris.on(h, event, function(e) { log.push(event + ' ' + (e.offset || e.value)); });
      });
    """)
    idle()
    val d = activity.resources.displayMetrics.density
    val v = activity.scope.objectRegistry.registryById["$2"]!!.nativeObject as TabrisVerticalScrollView
    assertFalse(v.isVerticalScrollBarEnabled)
    assertEquals(listOf<String>(), unknownProperties())
    activity.eval("tabris.nativeBridge.call(v, 'scrollToY', {offset: 300})")
    assertEquals((300 * d).toInt(), v.scrollY)
    assertEquals(300.0, (activity.eval("tabris.nativeBridge.get(v, 'offsetY')") as Number).toDouble(), 0.5)
    activity.eval("tabris.nativeBridge.call(h, 'scrollToX', {offset: 200, animate: true})")
    idle(1000)
    assertEquals(200.0, (activity.eval("tabris.nativeBridge.get(h, 'offsetX')") as Number).toDouble(), 0.5)
    activity.eval("tabris.nativeBridge.set(v, {offsetY: 50})")
    val log = (activity.eval("log.join(',')") as String).split(',')
    val expected = listOf("scrollY 300", "scrollYStateChanged scroll", "scrollYStateChanged rest", "scrollX 200", "scrollXStateChanged rest")
    assertTrue(log.toString(), log.containsAll(expected) && log.takeLast(2) == listOf("scrollY 50", "scrollYStateChanged scroll"))

    val t = SystemClock.uptimeMillis()
    v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50f, 50f, 0))
    v.scrollTo(0, 60)
    assertEquals("drag", activity.eval("tabris.nativeBridge.get(v, 'scrollYState')"))
  }

}
