package com.eclipsesource.tabris.android

import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.util.Base64
import androidx.test.core.app.ApplicationProvider
import java.io.File
import java.nio.file.Files
import java.security.MessageDigest
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/**
 * Starts TabrisActivity on a JS app written to a new folder: the shipped main.js, which defines
 * the global tabris object, and the given app.js plus further files, all signed.
 */
object TestApp {

  fun start(appJs: String, files: Map<String, String> = emptyMap()): TabrisActivity {
    val dir = Files.createTempDirectory("app").toFile()
    write(dir, "package.json", """{"main": "main.js"}""")
    write(dir, "main.js", File("src/main/assets/www/app/main.js").readText())
    write(dir, "app.js", appJs)
    files.forEach { (name, text) -> write(dir, name, text) }
    val intent = Intent(ApplicationProvider.getApplicationContext(), TabrisActivity::class.java)
      .setData(Uri.parse("file://${dir.absolutePath}/package.json"))
    return Robolectric.buildActivity(TabrisActivity::class.java, intent).setup().get()
  }

  fun write(dir: File, name: String, text: String) {
    File(dir, name).writeText(text)
    if (name.endsWith(".js")) File(dir, "$name.sig.base64").writeText(sign(text))
  }

  fun sign(text: String): String =
    Base64.encodeToString(MessageDigest.getInstance("SHA-256").digest(text.toByteArray()), Base64.NO_WRAP)

}

/**
 * Runs the script in the activity's JS runtime and returns its result.
 */
fun TabrisActivity.eval(script: String): Any? = scope.bridge.v8.executeScript(script, "test")

/**
 * Runs what is due on the main looper, and what comes due within the given milliseconds.
 */
fun idle(millis: Long = 0) {
  shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(millis))
}
