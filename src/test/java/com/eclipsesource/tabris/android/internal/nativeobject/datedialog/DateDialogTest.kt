/*
 * Creates a date dialog from a script with a start date and limits five days either side, then
 * finds the calendar grid inside the dialog window and clicks its cells by adapter position.
 * Clicks outside the limits must leave the selection as it was. A click inside, followed by
 * confirm, must send exactly one select event with the clicked date and then close, in that order,
 * as the JS listeners log them.
 */
package com.eclipsesource.tabris.android.internal.nativeobject.datedialog

import android.view.View
import android.view.ViewGroup
import android.widget.GridView
import androidx.core.view.children
import com.eclipsesource.tabris.android.R
import com.eclipsesource.tabris.android.TestApp
import com.eclipsesource.tabris.android.eval
import com.eclipsesource.tabris.android.idle
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class DateDialogTest {

  /**
   * Milliseconds per day; every date here is an epoch millisecond value, the same kind of value
   * the grid adapter returns as its items.
   */
  private val day = 24 * 60 * 60 * 1000L
  private val may15 = 1715731200000L // 2024-05-15 UTC

  /**
   * Depth-first walk that collects every GridView below this view, since the dialog can hold more
   * than one grid; a leaf that is not a ViewGroup contributes an empty list.
   */
  private fun View.grids(): List<GridView> =
    if (this is GridView) listOf(this) else (this as? ViewGroup)?.children?.flatMap { it.grids() }?.toList() ?: emptyList()

  @Test
  fun opensAtDateLimitsSelectionAndSendsSelectAndClose() {
    val activity = TestApp.start("""
      var log = [];
      var dialog = tabris.create('tabris.DateDialog', {date: $may15, minDate: ${may15 - 5 * day}, maxDate: ${may15 + 5 * day}});
      tabris.on(dialog, 'select', function(e) { log.push(e.date); });
      tabris.on(dialog, 'close', function() { log.push('close'); });
      tabris.nativeBridge.call(dialog, 'open', {});
    """)
    idle()
    val picker = (activity.scope.objectRegistry.registryById["$1"]!!.nativeObject as DateDialog).datePicker!!
    val root = picker.requireDialog().window!!.decorView
    // The grid whose adapter holds may15 as an item is the month shown when the dialog opens.
    val grid = root.grids().first { g -> (0 until g.adapter.count).any { g.adapter.getItem(it) == may15 } }
    fun click(date: Long) {
      val position = (0 until grid.adapter.count).first { grid.adapter.getItem(it) == date }
      // Child views are indexed from the first visible position, so an adapter position has to be
      // shifted by firstVisiblePosition to find its view.
      grid.performItemClick(grid.getChildAt(position - grid.firstVisiblePosition), position, 0)
    }
    assertEquals(may15, picker.selection)
    // Six days out on either side falls past the five-day limits, so neither click may change the
    // selection.
    click(may15 + 6 * day)
    click(may15 - 6 * day)
    assertEquals(may15, picker.selection)
    click(may15 + 2 * day)
    root.findViewById<View>(R.id.confirm_button)!!.performClick()
    idle()
    assertEquals("[${may15 + 2 * day},\"close\"]", activity.eval("JSON.stringify(log)"))
  }

}
