/*
 * Builds a throwaway JS app on disk and launches TabrisActivity on it under Robolectric. It also
 * gives tests helpers that run scripts in the app's runtime, read the console log and advance the
 * main looper. start writes package.json, main.js and app.js through write, which pairs every .js
 * file with a Base64 SHA-256 digest file made by sign. Extra files go through the same path, while
 * unsigned ones skip it. A test must call start first, because eval, consoleLines and idle act on
 * the activity, log and looper that it sets up.
 */
package com.eclipsesource.tabris.android

import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.util.Base64
import org.robolectric.RuntimeEnvironment
import java.io.File
import java.nio.file.Files
import java.security.MessageDigest
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import com.eclipsesource.tabris.android.internal.javascript.Console

/**
 * Starts TabrisActivity on a JS app written to a new folder: the shipped main.js, which defines
 * the global tabris object, and the given app.js plus further files, all signed.
 */
object TestApp {

  /**
   * The unsigned files are written as they are, without a signature.
   */
  fun start(appJs: String, files: Map<String, String> = emptyMap(), unsigned: Map<String, String> = emptyMap()): TabrisActivity {
    // Each call gets a fresh temp directory, so apps written by different tests never share files.
    val dir = Files.createTempDirectory("app").toFile()
    write(dir, "package.json", """{"main": "main.js"}""")
    write(dir, "main.js", File("src/main/assets/www/app/main.js").readText())
    write(dir, "app.js", appJs)
    // Parent folders are created first so that names such as "lib/x.js" can be written. For a name
    // without a folder, the parent is dir itself and mkdirs finds it already there.
    files.forEach { (name, text) -> File(dir, name).parentFile?.mkdirs(); write(dir, name, text) }
    // These files are written directly rather than through write, so no .sig.base64 file appears
    // next to them, even for .js names.
    unsigned.forEach { (name, text) -> File(dir, name).writeText(text) }
    val intent = Intent(RuntimeEnvironment.getApplication(), TabrisActivity::class.java)
      .setData(Uri.parse("file://${dir.absolutePath}/package.json"))
    // setup() drives the activity through create, start and resume, so app.js has already run by
    // the time start returns.
    return Robolectric.buildActivity(TabrisActivity::class.java, intent).setup().get()
  }

  fun write(dir: File, name: String, text: String) {
    File(dir, name).writeText(text)
    // Only names ending in .js get a sibling "<name>.sig.base64" holding the digest from sign.
    // package.json and non-script files are left without one.
    if (name.endsWith(".js")) File(dir, "$name.sig.base64").writeText(sign(text))
  }

  /**
   * The digest covers the text's default-charset bytes. NO_WRAP keeps the Base64 output on a
   * single line with no trailing newline.
   */
  fun sign(text: String): String =
    Base64.encodeToString(MessageDigest.getInstance("SHA-256").digest(text.toByteArray()), Base64.NO_WRAP)

}

/**
 * Runs the script in the activity's JS runtime and returns its result.
 */
fun TabrisActivity.eval(script: String): Any? = scope.bridge.v8.executeScript(script, "test")

/**
 * The JS console's lines, each as "level: message".
 */
fun consoleLines(): List<String> = ShadowLog.getLogsForTag("console").map { "${Console.LogLevel.entries.first { level -> level.priority == it.type }}: ${it.msg}" }

/**
 * The console's reports of properties that no handler reads.
 */
fun unknownProperties(): List<String> = consoleLines().filter { "Unknown property" in it }

/**
 * Runs what is due on the main looper, and what comes due within the given milliseconds.
 */
fun idle(millis: Long = 0) {
  // The main looper runs paused, so tasks posted by the runtime run only here. With the default of
  // 0, only what is already due runs, and the clock does not move.
  shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(millis))
}
