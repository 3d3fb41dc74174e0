/*
 * Tests the printer object against a fake print system. A dynamic proxy for IPrintManager is
 * installed as the activity's print service: it captures the document adapter of each print call,
 * lays the document out on the main looper, and answers job-state queries from the test's state
 * field. jobs records layouts and writes, the written file receives the bytes the adapter writes,
 * and awaitLog waits for the JS results. The tests change state to drive jobs to completed or
 * canceled.
 */
package com.eclipsesource.tabris.android.internal.nativeobject.printer

import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.ContextWrapper
import android.graphics.Bitmap
import android.os.Bundle
import android.os.CancellationSignal
import android.os.Handler
import android.os.Looper
import android.os.ParcelFileDescriptor
import android.print.IPrintManager
import android.print.PageRange
import android.print.PrintAttributes
import android.print.PrintDocumentAdapter
import android.print.PrintDocumentInfo
import android.print.PrintJobId
import android.print.PrintJobInfo
import android.print.PrintManager
import com.eclipsesource.tabris.android.TabrisActivity
import com.eclipsesource.tabris.android.TestApp
import com.eclipsesource.tabris.android.eval
import com.eclipsesource.tabris.android.idle
import java.io.ByteArrayOutputStream
import java.io.File
import java.lang.reflect.Proxy
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowContextImpl

@RunWith(RobolectricTestRunner::class)
class PrinterTest {

  private val app = """
    var log = [], nb = tabris.nativeBridge, printer;
    function print(bytes, options) {
      printer = printer || tabris.create('tabris.Printer');
      nb.call(printer, 'print', {data: new Uint8Array(bytes).buffer, options: options,
        onResult: function(r) { log.push(r); }, onError: function(e) { log.push('error: ' + e); }});
    }
  """
  /**
   * The shortest data that begins with a PDF header and ends with an end marker.
   */
  private val pdf = "%PDF-1.4\n%%EOF\n".toByteArray()
  /**
   * Every getPrintJobInfo reports this state, so a job stays queued until a test changes it.
   */
  private var state = PrintJobInfo.STATE_QUEUED
  private val jobs = mutableListOf<String>()
  private val written = File.createTempFile("print", ".pdf")
  /**
   * Set by each proxied print call and used by layout and write, so write must follow a print.
   */
  private lateinit var adapter: PrintDocumentAdapter

  // The print system: it lays out the document of each job (a user would now preview it and print or cancel)
  // and reports the job's state.
  private val printService = PrintJobInfo().apply { id = PrintJobId(); state = PrintJobInfo.STATE_QUEUED }.let { job ->
    Proxy.newProxyInstance(javaClass.classLoader, arrayOf(IPrintManager::class.java)) { _, method, args ->
      when (method.name) {
        "print" -> Bundle().apply {
          // The adapter is read from the private mDocumentAdapter field of the second argument;
          // args[0] is the job name.
          adapter = args[1].javaClass.getDeclaredField("mDocumentAdapter").apply { isAccessible = true }.get(args[1]) as PrintDocumentAdapter
          // Layout is posted rather than run inline, so it happens only after print has returned
          // and the looper runs.
          Handler(Looper.getMainLooper()).post { layout(args[0] as String) }
          putParcelable(PrintManager.EXTRA_PRINT_JOB, job)
          // The result bundle carries the job and a dialog intent sender built from an empty
          // immutable intent.
          val intent = PendingIntent.getActivity(RuntimeEnvironment.getApplication(), 0, Intent(), PendingIntent.FLAG_IMMUTABLE)
          putParcelable(PrintManager.EXTRA_PRINT_DIALOG_INTENT, intent.intentSender)
        }
        "getPrintJobInfo" -> PrintJobInfo(job).apply { state = this@PrinterTest.state }
        else -> null
      }
    } as IPrintManager
  }

  // Starts the app with the print system in place of the activity's PrintManager.
  private fun start(script: String): TabrisActivity {
    val activity = TestApp.start(app)
    var context: Context = activity
    // Unwraps ContextWrappers down to the base context, whose shadow holds the system services.
    // The prelude runs first and the test script only after the swap, so the printer finds the
    // fake service.
    while (context is ContextWrapper) context = context.baseContext
    Shadow.extract<ShadowContextImpl>(context).setSystemService(Context.PRINT_SERVICE, PrintManager(activity, printService, 0, 0))
    activity.eval(script)
    idle()
    return activity
  }

  /**
   * An A4 page at 300 dpi with no margins, passed as both the old and the new attributes.
   */
  private val attributes = PrintAttributes.Builder().setMediaSize(PrintAttributes.MediaSize.ISO_A4)
    .setResolution(PrintAttributes.Resolution("r", "r", 300, 300)).setMinMargins(PrintAttributes.Margins.NO_MARGINS).build()

  /**
   * Records "<jobName> <contentType>" when layout finishes, which shows whether the data was laid
   * out as a document or a photo.
   */
  private fun layout(jobName: String) {
    adapter.onLayout(attributes, attributes, CancellationSignal(), object : PrintDocumentAdapter.LayoutResultCallback() {
      override fun onLayoutFinished(info: PrintDocumentInfo, changed: Boolean) { jobs.add("$jobName ${info.contentType}") }
    }, Bundle())
  }

  private fun write() {
    // The file is truncated, so it holds only this write.
    val file = ParcelFileDescriptor.open(written, ParcelFileDescriptor.MODE_READ_WRITE or ParcelFileDescriptor.MODE_TRUNCATE)
    adapter.onWrite(arrayOf(PageRange.ALL_PAGES), file, CancellationSignal(), object : PrintDocumentAdapter.WriteResultCallback() {
      override fun onWriteFinished(pages: Array<out PageRange>?) { jobs.add("written") }
      override fun onWriteFailed(error: CharSequence?) { jobs.add("failed") }
    })
  }

  /**
   * Polls up to 100 times, sleeping 20 ms and running the looper each time, while the log is
   * shorter than size. The log is returned either way, so a short log shows up in the assertion.
   */
  private fun TabrisActivity.awaitLog(size: Int): String {
    for (i in 1..100) if ((eval("log.length") as Number).toInt() < size) Thread.sleep(20).also { idle() }
    return eval("JSON.stringify(log)") as String
  }

  @Test
  fun printsPdfUntilCompleted() {
    val activity = start("print([${pdf.joinToString()}], {jobName: 'doc'});")
    write()
    assertEquals(listOf("doc ${PrintDocumentInfo.CONTENT_TYPE_DOCUMENT}", "written"), jobs)
    assertEquals(pdf.toList(), written.readBytes().toList())
    // A queued job reports no result; awaitLog(1) uses its full polling time and then returns the
    // empty log.
    assertEquals("[]", activity.awaitLog(1))
    state = PrintJobInfo.STATE_COMPLETED
    assertEquals("""["completed"]""", activity.awaitLog(1))
  }

  @Test
  fun printsImageUntilCanceled() {
    val png = ByteArrayOutputStream().also { Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
    // Two jobs polled at once, named after the app
    val activity = start("var png = [${png.toByteArray().joinToString()}]; print(png, {contentType: 'image/png'}); print(png, {contentType: 'image/png'});")
    // Without a jobName both jobs are named after the app's label, and PNG data is laid out as a
    // photo.
    assertEquals(List(2) { "Syreno Banking ${PrintDocumentInfo.CONTENT_TYPE_PHOTO}" }, jobs)
    state = PrintJobInfo.STATE_CANCELED
    assertEquals("""["canceled","canceled"]""", activity.awaitLog(2))
  }

  @Test
  fun reportsDataThatIsNoPdfAndUnsupportedContentType() {
    // The first call prints six bytes without a PDF header. The second names text/plain, which is
    // rejected without any layout, so its error is logged first and only one layout is recorded;
    // the PDF error follows once the write fails.
    val activity = start("print([1, 2, 3, 4, 5, 6]); print([1], {jobName: 'x', contentType: 'text/plain'});")
    write()
    assertEquals(listOf("Syreno Banking ${PrintDocumentInfo.CONTENT_TYPE_DOCUMENT}", "failed"), jobs)
    assertEquals("""["error: Printing does not support contentType text/plain","error: Document is not a valid PDF"]""", activity.awaitLog(2))
  }

}
