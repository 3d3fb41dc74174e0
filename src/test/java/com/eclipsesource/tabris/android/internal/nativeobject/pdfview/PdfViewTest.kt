/*
 * Checks that the PDF view renders the pages of an app-bundled file and of an absolute file path,
 * and applies spacing, page background and elevation. It also checks that a pinch zooms and that a
 * source which is not a PDF is reported through the error event. pdf() builds a minimal document
 * with the requested number of page objects, which ShadowPdfRenderer counts. Pages render
 * asynchronously, so waitFor runs the looper until a view or a bitmap appears.
 */
package com.eclipsesource.tabris.android.internal.nativeobject.pdfview

import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.ColorDrawable
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView
import com.eclipsesource.tabris.android.TestApp
import com.eclipsesource.tabris.android.eval
import com.eclipsesource.tabris.android.idle
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowPdfRenderer::class, ShadowPdfRenderer.ShadowPage::class])
class PdfViewTest {

  /**
   * Objects 3 to 2+pages are the pages; for example pdf(2) lists "3 0 R 4 0 R" in Kids with /Count
   * 2.
   */
  private fun pdf(pages: Int) = "%PDF-1.4\n1 0 obj << /Type /Catalog /Pages 2 0 R >> endobj\n" +
    "2 0 obj << /Type /Pages /Kids [${(3 until 3 + pages).joinToString(" ") { "$it 0 R" }}] /Count $pages >> endobj\n" +
    (3 until 3 + pages).joinToString("") { "$it 0 obj << /Type /Page /Parent 2 0 R >> endobj\n" } +
    "trailer << /Root 1 0 R >>\n%%EOF\n"

  @Test
  fun showsThePagesOfAnAppFileAndOfAFilePathAndReportsFilesThatAreNoPdf() {
    // A one-page document on disk serves as the absolute-path source.
    val file = File.createTempFile("document", ".pdf").apply { deleteOnExit(); writeText(pdf(1)) }
    val activity = TestApp.start(
      "var log = []; var content = tabris.create('tabris.ContentView');" +
        "var pdf = tabris.create('tabris.PdfView', {bounds: [0, 0, 200, 400], spacing: 8, pageBackground: [255, 0, 0]," +
        " pageElevation: 2, zoomEnabled: true, src: 'doc.pdf'});" +
        "tabris.nativeBridge.set(content, {children: [pdf]});" +
        "tabris.on(pdf, 'load', function() { log.push('load'); });" +
        "tabris.on(pdf, 'error', function(e) { log.push(e.message); });",
      mapOf("doc.pdf" to pdf(2))
    )
    val pdfView = activity.scope.objectRegistry.registryById[activity.eval("pdf")]!!.nativeObject as PdfView
    val page = waitFor { pdfView.getChildAt(0) as? ImageView }
    val density = activity.resources.displayMetrics.density
    assertEquals(2, pdfView.adapter!!.itemCount)
    assertEquals(Color.RED, (page.background as ColorDrawable).color)
    // The elevation is given in dp, so 2 dp becomes 2 × density in pixels.
    assertEquals(2 * density, page.elevation)
    assertEquals(pdfView.width, page.width)
    val bitmap = waitFor { (page.drawable as? BitmapDrawable)?.bitmap }
    // The shadow pages measure 612×792 and render black. Scaled to the view's width, a page 200 px
    // wide gets a height of round(200 × 792 / 612) = 259.
    assertEquals(listOf(pdfView.width, Math.round(pdfView.width * 792 / 612f), Color.BLACK), listOf(bitmap.width, bitmap.height, bitmap.getPixel(0, 0)))
    // The spacing of 8 dp is the gap between the first page's bottom and the second page's top,
    // rounded to pixels.
    assertEquals(Math.round(8 * density), pdfView.getChildAt(1).top - page.bottom)

    // The fingers start 200 px apart and end 400 px apart, doubling the span; with zoomEnabled the
    // page grows wider than the view.
    pinch(pdfView, 100f, 200f)
    idle()
    assertTrue(pdfView.getChildAt(0).width > pdfView.width)

    // The file path loads as the second load. Then app.js, which does not start with "%PDF-",
    // fails with the shadow's message, and the item count stays at 1 from the last good load.
    activity.eval("tabris.nativeBridge.set(pdf, {src: '${file.absolutePath}'}); tabris.nativeBridge.set(pdf, {src: 'app.js'});")
    idle()
    assertEquals(1, pdfView.adapter!!.itemCount)
    assertEquals("load,load,file not in PDF format or corrupted", activity.eval("log.join()"))
  }

  /**
   * Runs up to 200 rounds, each running the looper for 10 ms and then sleeping 10 ms, and returns
   * the first non-null value; otherwise the test fails.
   */
  private fun <T> waitFor(value: () -> T?): T {
    repeat(200) {
      idle(10)
      value()?.let { return it }
      Thread.sleep(10)
    }
    throw AssertionError("timed out")
  }

  /**
   * Pointers sit at 100 − spread and 100 + spread, so their distance is twice the spread. One
   * finger goes down, then a second pointer at index 1, encoded in the action bits, and then three
   * moves step from `from` through the midpoint to `to`. No up events are sent.
   */
  private fun pinch(view: View, from: Float, to: Float) {
    val properties = Array(2) { MotionEvent.PointerProperties().apply { id = it } }
    fun event(action: Int, count: Int, spread: Float) = MotionEvent.obtain(
      0, 0, action, count, properties,
      Array(count) { MotionEvent.PointerCoords().apply { x = 100f + (2 * it - 1) * spread; y = 100f } }, 0, 0, 1f, 1f, 0, 0, 0, 0
    )
    view.dispatchTouchEvent(event(MotionEvent.ACTION_DOWN, 1, from))
    view.dispatchTouchEvent(event(MotionEvent.ACTION_POINTER_DOWN or (1 shl MotionEvent.ACTION_POINTER_INDEX_SHIFT), 2, from))
    listOf(from, (from + to) / 2, to).forEach { view.dispatchTouchEvent(event(MotionEvent.ACTION_MOVE, 2, it)) }
  }

}
