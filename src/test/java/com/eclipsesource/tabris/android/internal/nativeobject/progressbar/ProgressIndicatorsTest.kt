/*
 * Checks that tintColor reaches the activity indicator's spinner and the progress bar, and that
 * the bar keeps its minimum, maximum and selection as given. The two objects are looked up as $1
 * and $2 in the order they are created.
 */
package com.eclipsesource.tabris.android.internal.nativeobject.progressbar

import android.graphics.Color
import com.eclipsesource.tabris.android.TestApp
import com.eclipsesource.tabris.android.internal.nativeobject.activityindicator.ActivityIndicator
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ProgressIndicatorsTest {

  @Test
  fun showSpinnerAndSelectionWithTintColor() {
    val activity = TestApp.start("""
      tabris.create('tabris.ActivityIndicator', {tintColor: [255, 0, 0, 255]});
      tabris.create('tabris.ProgressBar', {minimum: 200, maximum: 300, selection: 250, tintColor: [0, 255, 0, 255]});
    """)
    val registry = activity.scope.objectRegistry.registryById
    // An activity indicator has no value, so its spinner is indeterminate; the tint is its first
    // indicator color.
    val indicator = (registry["$1"]!!.nativeObject as ActivityIndicator).progressIndicator
    assertTrue(indicator.isIndeterminate)
    assertEquals(Color.RED, indicator.indicatorColor[0])
    val bar = registry["$2"]!!.nativeObject as ProgressBar
    // The range 200–300 with a selection of 250 is kept as absolute values.
    assertEquals(listOf(200, 300, 250), listOf(bar.min, bar.max, bar.progress))
    assertEquals(Color.GREEN, bar.progressTintList!!.defaultColor)
  }

}
