/*
 * The only assertion applies to the shipped app; a run with a custom url just produces output.
 */
package com.eclipsesource.tabris.android

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.view.children
import org.robolectric.RuntimeEnvironment
import de.syreno.banking.BuildConfig
import java.io.File
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

/**
 * Starts the app as a user would: the JS app at -Dapp.url (a file:// package.json), else the
 * shipped one. Prints the JS console output and the view tree, and writes target/app.png.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartAppTest {

  @Test
  fun startsTheApp() {
    val url = System.getProperty("app.url") ?: BuildConfig.JS_APP
    val intent = Intent(RuntimeEnvironment.getApplication(), TabrisActivity::class.java).setData(Uri.parse(url))
    // setup drives the activity through its lifecycle to resumed.
    val activity = Robolectric.buildActivity(TabrisActivity::class.java, intent).setup().get()
    // About three seconds of alternating idle and real sleep lets loading and timers progress.
    repeat(30) { idle(100); Thread.sleep(100) }
    consoleLines().forEach { println("console $it") }
    val root = activity.window.decorView
    val tree = StringBuilder().also { describe(root, "", it) }.toString()
    println(tree)
    // The decor view must already be laid out, or a zero size fails createBitmap.
    val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
    root.draw(Canvas(bitmap))
    // The path is relative to the working directory, and the target directory must exist.
    File("target/app.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    if (System.getProperty("app.url") == null) {
      assertTrue(tree, tree.contains("Hello from JavaScript"))
    }
  }

  private fun describe(view: View, indent: String, out: StringBuilder) {
    // Line format: TextView [0,24 320x48] "Hi", indented two spaces per level.
    out.append("$indent${view.javaClass.simpleName} [${view.left},${view.top} ${view.width}x${view.height}]")
    if (view is TextView) out.append(" \"${view.text}\"")
    out.append('\n')
    (view as? ViewGroup)?.children?.forEach { describe(it, "$indent  ", out) }
  }

}
