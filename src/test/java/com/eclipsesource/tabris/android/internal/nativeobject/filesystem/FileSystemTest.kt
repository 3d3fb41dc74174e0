/*
 * Drives a file system object from JS through the native bridge and checks the results against the
 * app's real directories. The shared script chains asynchronous calls: run takes the first step,
 * and the success or error callback of that step logs the operation name with its result and then
 * starts the next step. Results are therefore logged in order, and 'done' marks the end. awaitLog
 * polls that log from the test thread. Opening files is checked by answering the started
 * activity-for-result intent with content URIs that a test provider describes.
 */
package com.eclipsesource.tabris.android.internal.nativeobject.filesystem

import android.app.Activity
import android.content.ClipData
import android.content.ContentProvider
import android.content.ContentValues
import android.content.Intent
import android.database.MatrixCursor
import android.net.Uri
import com.eclipsesource.tabris.android.TabrisActivity
import com.eclipsesource.tabris.android.TestApp
import com.eclipsesource.tabris.android.eval
import com.eclipsesource.tabris.android.idle
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class FileSystemTest {

  /**
   * text turns each character code into one byte and str turns bytes back into characters;
   * Uint8Array keeps only the low byte of each code, so only single-byte characters survive the
   * round trip.
   */
  private val app = """
    var log = [], nb = tabris.nativeBridge, fs = tabris.create('tabris.FileSystem');
    function text(s) { return new Uint8Array(s.split('').map(function(c) { return c.charCodeAt(0); })).buffer; }
    function str(b) { return String.fromCharCode.apply(null, new Uint8Array(b)); }
    // Runs the operations one after another, each logged with its result or error.
    function run(steps) {
      var step = steps.shift();
      if (!step) return log.push('done');
      var done = function(r) { log.push(step[0] + ' ' + (r instanceof ArrayBuffer ? str(r) : JSON.stringify(r))); run(steps); };
      step[1].onSuccess = done; step[1].onError = done;
      nb.call(fs, step[0], step[1]);
    }
  """

  /**
   * Tries up to 250 times, sleeping 20 ms and draining the main looper each time, until the last
   * log entry equals last. It then returns the whole log as JSON whether or not that entry
   * arrived, so a timeout shows up as a mismatch in the assertion.
   */
  private fun TabrisActivity.awaitLog(last: String): String {
    for (i in 1..250) if (eval("log[log.length - 1]") != last) Thread.sleep(20).also { idle() }
    return eval("JSON.stringify(log)") as String
  }

  @Test
  fun givesDirectories() {
    val activity = TestApp.start(app)
    // The expected string joins the internal directories with ", ", then adds "|", then all
    // external file and cache directories. The JS side must give the same order and separators.
    assertEquals(
      listOf(activity.filesDir, activity.cacheDir).joinToString { it.absolutePath } + "|" +
        listOf(activity.getExternalFilesDirs(null), activity.externalCacheDirs).joinToString { it.joinToString { f -> f.absolutePath } },
      activity.eval("[nb.get(fs, 'filesDir'), nb.get(fs, 'cacheDir')].join(', ') + '|' +" +
        " [nb.get(fs, 'externalFileDirs'), nb.get(fs, 'externalCacheDirs')].join(', ')")
    )
  }

  @Test
  fun operatesOnFilesWithErrorCodes() {
    val activity = TestApp.start(app)
    // The steps build on each other inside d under cacheDir: the second createDir meets EEXIST,
    // writeFile on d itself gives EISDIR, and appending '3' to '12' reads back as 123. readDir
    // lists a and b, and creating a directory under file a gives EIO. Removing a twice gives
    // ENOENT the second time. b, being a file, fails removeDir with ENOTDIR and is then deleted by
    // remove, so d is empty and removeDir succeeds only once.
    activity.eval(
      "var d = nb.get(fs, 'cacheDir') + '/d'; function p(path, data) { return {path: d + path, data: data && text(data)}; }" +
        "run([['createDir', p('')], ['createDir', p('')], ['writeFile', p('/b', '12')], ['appendToFile', p('/b', '3')]," +
        " ['writeFile', p('/a', 'x')], ['writeFile', p('', 'x')], ['readFile', p('/b')], ['readDir', p('')]," +
        " ['readDir', p('/a')], ['readDir', p('/c')], ['createDir', p('/a/e')], ['removeFile', p('')], ['removeFile', p('/a')]," +
        " ['removeFile', p('/a')], ['removeDir', p('/b')], ['remove', p('/b')], ['removeDir', p('')], ['removeDir', p('')]]);"
    )
    assertEquals(
      """["createDir undefined","createDir \"EEXIST\"","writeFile undefined","appendToFile undefined",""" +
        """"writeFile undefined","writeFile \"EISDIR\"","readFile 123","readDir [\"a\",\"b\"]",""" +
        """"readDir \"ENOTDIR\"","readDir \"ENOENT\"","createDir \"EIO\"","removeFile \"EISDIR\"","removeFile undefined",""" +
        """"removeFile \"ENOENT\"","removeDir \"ENOTDIR\"","remove undefined","removeDir undefined","removeDir \"ENOENT\"","done"]""",
      activity.awaitLog("done")
    )
    // isFile and isDir answer synchronously: nb.call returns the boolean without any callbacks,
    // and the empty suffix addresses cacheDir itself.
    File(activity.cacheDir, "f").writeText("x")
    assertEquals("true false false true", activity.eval("var c = nb.get(fs, 'cacheDir'); [['isFile', '/f'], ['isFile', ''], ['isDir', '/f'], ['isDir', '']]" +
      ".map(function(q) { return nb.call(fs, q[0], {path: c + q[1]}); }).join(' ')"))
  }

  @Test
  fun opensFilesThroughActivityResult() {
    // Registers the provider under authority test.documents, so queries on the result URIs reach
    // DocumentProvider for each name, type and modification time.
    Robolectric.setupContentProvider(DocumentProvider::class.java, "test.documents")
    val activity = TestApp.start(app)
    activity.eval(
      "nb.call(fs, 'openFile', {options: {type: 'text/plain', quantity: 'multiple'}, onError: function(e) { log.push(e); }," +
        " onSuccess: function(files) { files.forEach(function(f) { log.push([f.name, f.type, f.lastModified, str(f.data)].join()); }); }});"
    )
    idle()
    // openFile must have started a GET_CONTENT request for text/plain with multiple selection
    // allowed.
    val request = shadowOf(activity).nextStartedActivityForResult
    assertEquals("${Intent.ACTION_GET_CONTENT} text/plain true", "${request.intent.action} ${request.intent.type} " +
      request.intent.getBooleanExtra(Intent.EXTRA_ALLOW_MULTIPLE, false))
    val uri = { name: String -> Uri.parse("content://test.documents/$name") }
    // The shadow content resolver serves the bytes for each URI, while the name, type and time
    // come from the provider's query.
    mapOf("a.txt" to "hello", "b.txt" to "world").forEach { (name, text) ->
      shadowOf(activity.contentResolver).registerInputStream(uri(name), text.byteInputStream())
    }
    // One URI goes in data and the other in clipData; the expected log holds both files, with
    // a.txt first.
    val result = Intent().setData(uri("a.txt")).apply { clipData = ClipData.newRawUri(null, uri("b.txt")) }
    shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, result)
    idle()
    assertEquals("""["a.txt,text/plain,1000,hello","b.txt,text/plain,1000,world"]""", activity.eval("JSON.stringify(log)"))
  }

  /** A document provider: each document's name, type and modification time. */
  class DocumentProvider : ContentProvider() {
    /**
     * Each column name maps to a function of the URI. The name is the URI's last path segment, and
     * the type and the time are fixed.
     */
    private val columns = mapOf("_display_name" to { uri: Uri -> uri.lastPathSegment }, "mime_type" to { _ -> "text/plain" }, "last_modified" to { _ -> 1000L })

    /**
     * Always answers with one row in projection order, and a column missing from columns gets
     * null. projection must not be null.
     */
    override fun query(uri: Uri, projection: Array<String>?, selection: String?, args: Array<String>?, sort: String?) =
      MatrixCursor(projection).apply { addRow(projection!!.map { columns[it]?.invoke(uri) }) }

    override fun onCreate() = true
    override fun getType(uri: Uri) = "text/plain"
    override fun insert(uri: Uri, values: ContentValues?) = null
    override fun delete(uri: Uri, selection: String?, args: Array<String>?) = 0
    override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<String>?) = 0
  }

}
