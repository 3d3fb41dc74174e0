/*
 * Creates one picker in each style, all with the same items, selection, message, colors and font,
 * and checks how each layout applies them. It also checks that a tap opens the dropdown and that a
 * selection sends select. The JS listener logs both the event's selectionIndex and the value read
 * back through the bridge, and the last script appends the index read after clearing, so the log
 * shows that event and property agree.
 */
package com.eclipsesource.tabris.android.internal.nativeobject.picker

import android.graphics.Color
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
import org.robolectric.shadows.ShadowListPopupWindow

@RunWith(RobolectricTestRunner::class)
class PickerTest {

  @Test
  fun listsItemsInEachStyleAndSendsSelect() {
    val activity = TestApp.start("""
      var log = [], cv = tabris.create('tabris.ContentView');
      var ids = ['outline', 'fill', 'underline', 'none'].map(function(style, i) {
        var id = tabris.create('tabris.Picker', {style: style, bounds: [0, i * 60, 200, 60], items: ['red', 'green', 'blue'],
          selectionIndex: 1, message: 'Pick', floatMessage: style != 'none', textColor: [255, 0, 0],
          borderColor: [0, 255, 0], background: {type: 'color', color: [0, 0, 255]}, font: {size: 20}});
        tabris.on(id, 'select', function(e) { log.push(e.selectionIndex, tabris.nativeBridge.get(id, 'selectionIndex')); });
        return id;
      });
      tabris.nativeBridge.set(cv, {children: ids});
    """)
    // The ids are joined in JS and split here to look up each PickerLayout.
    val layouts = (activity.eval("ids.join()") as String).split(",")
      .map { activity.scope.objectRegistry.registryById[it]!!.nativeObject as PickerLayout }

    // The ids are created in the order outline, fill, underline, none, which matches the Style
    // enum.
    assertEquals(PickerLayout.Style.values().toList(), layouts.map { it.style })
    // the dropdown needs a box: underline and none keep an outline box of no width
    assertEquals(listOf(true, true, false, false), layouts.map { it.boxStrokeWidth > 0 && it.boxStrokeWidthFocused > 0 })
    assertEquals(listOf<String>(), unknownProperties())
    layouts.forEach {
      assertEquals("green", it.picker.text.toString())
      assertEquals(3, it.picker.adapter.count)
      assertEquals(Color.RED, it.picker.currentTextColor)
      // The font size of 20 is scaled by density into pixels.
      assertEquals(20 * it.resources.displayMetrics.density, it.picker.textSize)
    }
    assertEquals("Pick", layouts[0].hint)
    // floatMessage is false only for none, so there the message stays as the picker's own hint
    // instead of a floating label.
    assertFalse(layouts[3].isHintEnabled)
    assertEquals("Pick", layouts[3].picker.hint)
    assertEquals(Color.GREEN, layouts[1].boxStrokeColor)
    assertEquals(Color.BLUE, layouts[0].boxBackgroundColor)

    // a tap opens the list, also in a style without a box
    layouts[3].picker.run {
      listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP).forEach { dispatchTouchEvent(MotionEvent.obtain(0, 0, it, 10f, 10f, 0)) }
      idle()
      assertTrue(isPopupShowing)
      // Clicking item 2 selects "blue" and logs 2, 2.
      ShadowListPopupWindow.getLatestListPopupWindow().performItemClick(2)
      assertEquals("blue", text.toString())
    }
    // A selectionIndex of null clears the text and reads back as -1, which completes the log as
    // [2,2,-1].
    activity.eval("tabris.nativeBridge.set(ids[3], {selectionIndex: null})")
    assertEquals("", layouts[3].picker.text.toString())
    assertEquals("[2,2,-1]", activity.eval("log.push(tabris.nativeBridge.get(ids[3], 'selectionIndex')); JSON.stringify(log)"))
  }

}
