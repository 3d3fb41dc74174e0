package com.eclipsesource.tabris.android.internal.nativeobject.textview

import android.graphics.Color
import android.graphics.Typeface
import android.os.SystemClock
import android.text.Spanned
import android.text.TextUtils
import android.text.style.StrikethroughSpan
import android.text.style.StyleSpan
import android.text.style.URLSpan
import android.view.MotionEvent
import com.eclipsesource.tabris.android.TabrisActivity
import com.eclipsesource.tabris.android.TestApp
import com.eclipsesource.tabris.android.eval
import com.eclipsesource.tabris.android.idle
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class TextViewTest {

  private fun TabrisActivity.textView(id: String) = scope.objectRegistry.registryById[id]!!.nativeObject as TabrisTextView

  private fun start(props: String) = TestApp.start("""
    var log = [];
    var content = tabris.create('tabris.ContentView');
    var text = tabris.create('tabris.TextView', $props);
    tabris.nativeBridge.set(content, {children: [text]});
    tabris.on(text, 'tapLink', function(e) { log.push(e.url); });
  """)

  @Test
  fun showsTextWithItsProperties() {
    val typeface = Typeface.create("serif", Typeface.NORMAL)
    val activity = start("""{text: 'Hello', textColor: [0, 0, 255, 255], maxLines: 2, lineSpacing: 1.5,
      selectable: true, includeFontPadding: false, bounds: [0, 0, 200, 40]}""")
    activity.scope.typefaceRegistry.register("myfont", typeface)
    activity.eval("tabris.nativeBridge.set(text, {font: {family: ['myfont'], size: 20}})")
    val view = activity.textView("$2")
    assertEquals("Hello", view.text.toString())
    assertEquals(Color.BLUE, view.currentTextColor)
    assertEquals(typeface, view.typeface)
    assertEquals(20 * activity.resources.displayMetrics.density, view.textSize)
    assertEquals(2, view.maxLines)
    assertEquals(TextUtils.TruncateAt.END, view.ellipsize)
    assertEquals(1.5f, view.lineSpacingMultiplier)
    assertTrue(view.isTextSelectable)
    assertFalse(view.includeFontPadding)
    activity.eval("tabris.nativeBridge.set(text, {font: {family: ['sans-serif'], weight: 'bold', style: 'italic'}})")
    assertEquals(Typeface.BOLD_ITALIC, view.typeface.style)
  }

  @Test
  fun rendersMarkupAndSendsTapLink() {
    val activity = start("{markupEnabled: true, bounds: [0, 0, 300, 100], text: '<a href=\"https://x.org\">link</a> <b>b<i>bi</i></b><br/><del>d</del> <foo>f</foo>'}")
    idle()
    val view = activity.textView("$2")
    val text = view.text as Spanned
    assertEquals("link bbi\nd <foo>f</foo>", text.toString())
    fun spans(type: Class<*>) = text.getSpans(0, text.length, type).map { text.getSpanStart(it) to text.getSpanEnd(it) }
    assertEquals(listOf(0 to 4), spans(URLSpan::class.java))
    assertEquals(setOf(5 to 8, 6 to 8), spans(StyleSpan::class.java).toSet())
    assertEquals(listOf(9 to 10), spans(StrikethroughSpan::class.java))

    val time = SystemClock.uptimeMillis()
    view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 5f, view.height / 2f, 0))
    view.dispatchTouchEvent(MotionEvent.obtain(time, time + 10, MotionEvent.ACTION_UP, 5f, view.height / 2f, 0))
    assertEquals("[\"https://x.org\"]", activity.eval("JSON.stringify(log)"))
  }

}
