/*
 * Drives an ActionSheet from JS through open, a selection, a reopen and an explicit close,
 * checking the native list and the events JS receives. The script pushes select indices and close
 * events into log, which the test reads back as JSON at the end. Objects get ids in creation
 * order, so the sheet is "$1".
 */
package com.eclipsesource.tabris.android.internal.nativeobject.actionsheet

import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.eclipsesource.tabris.android.TestApp
import com.eclipsesource.tabris.android.eval
import com.eclipsesource.tabris.android.idle
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ActionSheetTest {

  @Test
  fun listsActionsAndSelectingOneSendsItsIndexAndCloses() {
    val activity = TestApp.start("""
      var log = [];
      var sheet = tabris.create('tabris.ActionSheet', {title: 'Pick', message: 'One of these', actions: [
        {title: 'Delete', style: 'destructive'}, {title: 'Share', image: {src: 'android-drawable://ic_navigation_menu'}}]});
      tabris.on(sheet, 'select', function(e) { log.push(e.index); });
      tabris.on(sheet, 'close', function() { log.push('close'); });
      tabris.nativeBridge.call(sheet, 'open', {});
    """)
    idle()
    val sheet = activity.scope.objectRegistry.registryById["$1"]!!.nativeObject as ActionSheet
    // The test takes the child at index 2 of the sheet's root view as the RecyclerView of actions.
    val list = (sheet.requireView() as ViewGroup).getChildAt(2) as RecyclerView
    val items = (0..1).map { list.findViewHolderForAdapterPosition(it)!!.itemView as TextView }
    assertEquals(listOf("Delete", "Share"), items.map { it.text.toString() })
    // The destructive action gets its own text colour, and the next check makes sure the plain
    // action does not share it.
    assertEquals(0xFFE53935.toInt(), items[0].currentTextColor)
    assertTrue(items[1].currentTextColor != 0xFFE53935.toInt())
    // The action image loads asynchronously, so the test polls for up to 100 rounds of 10 ms until
    // the start drawable appears.
    repeat(100) { if (items[1].compoundDrawablesRelative[0] == null) { Thread.sleep(10); idle(10) } }
    assertNotNull(items[1].compoundDrawablesRelative[0])
    assertNull(items[0].compoundDrawablesRelative[0])

    items[1].performClick()
    idle()
    // Selecting an action dismisses the sheet, so its fragment is no longer added.
    assertFalse(sheet.isAdded)
    activity.eval("tabris.nativeBridge.call(sheet, 'open', {})")
    idle()
    assertTrue(sheet.dialog!!.isShowing)
    activity.eval("tabris.nativeBridge.call(sheet, 'close', {})")
    idle()
    assertFalse(sheet.isAdded)
    // The log holds index 1 from the click, then one close for each dismissal: one after the
    // selection and one after the explicit close.
    assertEquals("[1,\"close\",\"close\"]", activity.eval("JSON.stringify(log)"))
    // The test ends by creating and destroying a sheet that was never opened.
    activity.eval("tabris.nativeBridge.destroy(tabris.create('tabris.ActionSheet'))")
  }

}
