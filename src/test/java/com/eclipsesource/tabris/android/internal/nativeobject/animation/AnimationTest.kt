/*
 * Runs Tabris Animations on a Composite's view with the Choreographer paused, so frames arrive
 * only as the test advances the looper clock. The first animation has a 50 ms delay, a 100 ms
 * duration, one repeat and reverse, so it plays forward and back and ends on the start values. Two
 * more animations then check the path with no target, which is rejected, and that cancelling stops
 * any change to the view.
 */
package com.eclipsesource.tabris.android.internal.nativeobject.animation

import android.view.View
import com.eclipsesource.tabris.android.TestApp
import com.eclipsesource.tabris.android.eval
import com.eclipsesource.tabris.android.idle
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowChoreographer

@RunWith(RobolectricTestRunner::class)
class AnimationTest {

  @Test
  fun animatesWidgetAndEndsWithCompleted() {
    // Frames come only as the clock advances, so that the animation takes its time.
    ShadowChoreographer.setPaused(true)
    val activity = TestApp.start("""
      var log = [];
      var w = tabris.create('tabris.Composite', {bounds: [0, 0, 10, 10]});
      function animation(props) {
        var id = tabris.create('tabris.Animation', props);
        ['completed', 'rejected'].forEach(function(e) { tabris.on(id, e, function() { log.push(id + ' ' + e); }); });
        tabris.nativeBridge.call(id, 'start', {});
        return id;
      }
      var a = animation({target: w, duration: 100, delay: 50, repeat: 1, reverse: true, easing: 'ease-in',
        properties: {opacity: 0.5, transform: {translationX: 10, scaleX: 2, rotation: 90}}});
    """)
    val view = activity.scope.objectRegistry.registryById["$1"]!!.nativeObject as View
    // Frames advance the clock in 10 ms slices so that each slice can deliver a frame. For
    // example, frames(150) runs 15 slices.
    fun frames(millis: Int) = repeat(millis / 10) { idle(10) }
    frames(150)
    assertEquals("", activity.eval("log.join()"))
    // After 150 ms the delay is past, every animated property has moved off its start, and no
    // event has fired yet.
    assertTrue(view.alpha < 1f && view.translationX > 0f && view.scaleX > 1f && view.rotation > 0f)
    frames(300)
    // After 450 ms in total, the reversed repeat has brought each property back to its start: 1
    // for alpha and scale, 0 for translation and rotation.
    assertEquals(listOf(1f, 0f, 1f, 0f), listOf(view.alpha, view.translationX, view.scaleX, view.rotation))
    assertEquals("\$2 completed", activity.eval("log.join()"))

    activity.eval("animation({properties: {opacity: 0}})")
    // An animation without a target is rejected within the same eval, with no idling needed.
    assertEquals("\$2 completed,\$3 rejected", activity.eval("log.join()"))
    activity.eval("var c = animation({target: w, duration: 1000, properties: {opacity: 0}}); tabris.nativeBridge.call(c, 'cancel', {})")
    frames(1100)
    // The cancelled 1000 ms fade never reaches 0, even after 1100 ms of frames.
    assertFalse(view.alpha == 0f)
  }

}
