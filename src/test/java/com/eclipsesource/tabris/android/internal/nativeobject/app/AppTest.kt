/*
 * Covers the App native object through the bridge. It checks properties, timers, launching and
 * sharing through intents, fonts, view capture, keyboard and screen flags, key and back events,
 * and lifecycle events. Each test starts a fresh app from the shared prefix, which defines log, nb
 * and app, and then appends its own script. Results come back either through log, read by the log
 * helper, or through Robolectric shadows of the activity, package manager and input method
 * manager.
 */
package com.eclipsesource.tabris.android.internal.nativeobject.app

import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.content.pm.Signature
import android.net.Uri
import android.view.KeyEvent
import android.view.inputmethod.InputMethodManager
import androidx.test.platform.app.InstrumentationRegistry
import com.eclipsesource.tabris.android.TabrisActivity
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
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class AppTest {

  /**
   * Tests concatenate their own JS directly after this prefix, so it must end with a statement
   * separator.
   */
  private val app = "var log = []; var nb = tabris.nativeBridge; var app = tabris.create('tabris.App');"

  private fun TabrisActivity.log() = eval("JSON.stringify(log)")

  @Test
  fun readsAppProperties() {
    val context = RuntimeEnvironment.getApplication()
    // The package info gets a signature before start, so that the 'signatures' property has
    // exactly one entry to report.
    shadowOf(context.packageManager).getInternalMutablePackageInfo(context.packageName).signatures = arrayOf(Signature("0102"))
    val activity = TestApp.start(app)
    val names = "['version', 'versionId', 'appId', 'debugBuild', 'tabrisJsVersion']"
    // All five values are read in one script and compared as a single JSON array.
    assertEquals(
      """["4.7.3","2023002446","de.syreno.banking",false,"3.9.0"]""",
      activity.eval("JSON.stringify($names.map(function(name) { return nb.get(app, name); }))")
    )
    assertEquals(activity.scope.baseUri.toString(), activity.eval("nb.get(app, 'resourceBaseUrl')"))
    assertEquals("""["0ca623e2855f2c75c842ad302fe820e41b4d197d"]""", activity.eval("JSON.stringify(nb.get(app, 'signatures'))"))
    assertEquals("[98,0,238,255]", activity.eval("JSON.stringify(nb.get(app, 'defaultThemeColors').primary)"))
  }

  @Test
  fun runsAndCancelsTimers() {
    val activity = TestApp.start(
      "$app var n = 0;" +
        "nb.call(app, 'startTimer', {id: 1, delay: 100, repeat: false, callback: function() { log.push('once'); }});" +
        "nb.call(app, 'startTimer', {id: 2, delay: 30, repeat: true, callback: function() {" +
        "  log.push('repeat'); if (++n === 3) nb.call(app, 'cancelTimer', {id: 2}); }});" +
        "nb.call(app, 'cancelTimer', {id: 7});"
    )
    // Within 500 ms, the 30 ms repeating timer fires at 30, 60 and 90 ms and cancels itself on the
    // third run, before the one-shot timer fires at 100 ms. Cancelling the unknown id 7 must
    // change nothing.
    idle(500)
    assertEquals("""["repeat","repeat","repeat","once"]""", activity.log())
  }

  @Test
  fun launchesUrlsOrReportsError() {
    val context = RuntimeEnvironment.getApplication()
    // With checkActivities on, starting an intent that no activity resolves throws. That is how
    // 'none:x' ends up in onError while the registered https intent succeeds.
    shadowOf(context).checkActivities(true)
    val resolveInfo = ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = "browser"; name = "Browser" } }
    shadowOf(context.packageManager).addResolveInfoForIntent(Intent(Intent.ACTION_VIEW, Uri.parse("https://a.b/")), resolveInfo)
    val activity = TestApp.start(
      "$app ['https://a.b/', 'none:x'].forEach(function(url) { nb.call(app, 'launch', {url: url," +
        " onSuccess: function() { log.push('ok ' + url); }, onError: function(e) { log.push('error ' + url); }}); });"
    )
    // Both callbacks ran during start, so no idling is needed before reading the log.
    assertEquals("""["ok https://a.b/","error none:x"]""", activity.log())
    assertEquals("https://a.b/", shadowOf(activity).nextStartedActivity.dataString)
  }

  @Test
  fun reloadsAndCloses() {
    val activity = TestApp.start(app)
    activity.eval("nb.call(app, 'reload', {url: 'file:///other/package.json'})")
    // A reload finishes this activity and starts a new one on the given package.json URL.
    assertTrue(activity.isFinishing)
    assertEquals("file:///other/package.json", shadowOf(activity).nextStartedActivity.dataString)
    val closed = TestApp.start(app)
    closed.eval("nb.call(app, 'close', {})")
    assertTrue(closed.isFinishing)
    // A close finishes the activity without starting another.
    assertNull(shadowOf(closed).nextStartedActivity)
  }

  @Test
  fun sharesTextUrlAndFile() {
    val activity = TestApp.start(
      "$app nb.call(app, 'share', {data: {title: 'T', text: 'hi', url: 'https://a.b/', files:" +
        " [{name: 'a.txt', type: 'text/plain', data: new Uint8Array([1, 2, 3]).buffer}]}," +
        " onSuccess: function() { log.push('ok'); }, onError: function(e) { log.push(e); }});"
    )
    assertEquals("""["ok"]""", activity.log())
    val chooser = shadowOf(activity).nextStartedActivity
    // Sharing goes through a chooser whose EXTRA_INTENT carries the actual send intent.
    assertEquals(Intent.ACTION_CHOOSER, chooser.action)
    @Suppress("DEPRECATION") val send = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
    assertEquals("T", send.getStringExtra(Intent.EXTRA_SUBJECT))
    // Text and URL are joined with a newline into a single EXTRA_TEXT.
    assertEquals("hi\nhttps://a.b/", send.getStringExtra(Intent.EXTRA_TEXT))
    @Suppress("DEPRECATION") val uri = send.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)!!
    // The file goes out as a content URI from the app's FileProvider, and reading that URI must
    // return the three ArrayBuffer bytes.
    assertEquals("de.syreno.banking.fileprovider", uri.authority)
    assertEquals(listOf<Byte>(1, 2, 3), activity.contentResolver.openInputStream(uri)!!.readBytes().toList())
  }

  @Test
  fun registersFont() {
    val activity = TestApp.start(
      "$app nb.call(app, 'registerFont', {alias: 'mono', file: 'file:///android_asset/www/app/DejaVuSansMono-Oblique.ttf'});"
    )
    assertNotNull(activity.scope.typefaceRegistry.get("mono"))
  }

  @Test
  @GraphicsMode(GraphicsMode.Mode.NATIVE)
  fun capturesViewAsPngOrReportsError() {
    // A TextInput's view has a themed context, not the activity
    val activity = TestApp.start("$app var content = tabris.create('tabris.ContentView'), input = tabris.create('tabris.TextInput');")
    // Idling lets the content view attach before the capture calls run.
    idle()
    // In onError, the regex strips package-qualified class prefixes and anything in braces, so the
    // messages compare as stable text.
    activity.eval(
      "[content, 'unknown', input].forEach(function(target) { nb.call(app, 'capture', {target: target," +
        " onSuccess: function(png) { log.push(png.constructor.name + ' ' + [].slice.call(new Uint8Array(png, 1, 3))); }," +
        " onError: function(e) { log.push(e.replace(/com\\.[\\w.]*\\.|\\{.*\\}/g, '')); }}); });"
    )
    // Capture reports asynchronously, so the test polls up to 100 times, sleeping 20 ms and
    // idling, until three entries are logged.
    for (i in 1..100) if ((activity.eval("log.length") as Number).toInt() < 3) Thread.sleep(20).also { idle() }
    // The unknown id has no view and is reported as null. The TextInput's view, with its themed
    // context, also finds no Window. Only the content view yields an ArrayBuffer.
    assertEquals("""["Can not capture null. No Window available.","Can not capture InputLayout. No Window available.","ArrayBuffer 80,78,71"]""", activity.log())
  }

  @Test
  fun hidesKeyboardAndTogglesIdleTimeout() {
    val activity = TestApp.start("$app nb.set(app, {idleTimeoutEnabled: false});")
    // idleTimeoutEnabled false sets keepScreenOn on the Tabris view, and true clears it again.
    assertTrue(activity.scope.tabrisView.keepScreenOn)
    activity.eval("nb.set(app, {idleTimeoutEnabled: true})")
    assertFalse(activity.scope.tabrisView.keepScreenOn)
    val inputMethodManager = activity.getSystemService(InputMethodManager::class.java)
    // The soft keyboard is shown first so that hideKeyboard has something to hide.
    inputMethodManager.showSoftInput(activity.scope.tabrisView, 0)
    activity.eval("nb.call(app, 'hideKeyboard', {})")
    assertFalse(shadowOf(inputMethodManager).isSoftInputVisible)
  }

  @Test
  fun sendsKeysAndBackNavigation() {
    val activity = TestApp.start(
      "$app tabris.on(app, 'keyPress', function(e) { log.push(e.keyCode + e.action); return e.keyCode === 29; });" +
        "tabris.on(app, 'backNavigation', function() { log.push('back'); return true; });"
    )
    // The keyPress listener returns true only for keyCode 29, the A key, so dispatchKeyEvent
    // reports that key as handled.
    assertTrue(activity.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A)))
    activity.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
    activity.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK))
    // The first back listener returns true, so the back press is consumed and the activity stays
    // open.
    assertFalse(activity.isFinishing)
    // The log afterwards holds only 'not consumed', so this listener takes the place of the
    // earlier one. It returns nothing, so the next back press goes through and finishes the
    // activity.
    activity.eval("tabris.on(app, 'backNavigation', function() { log.push('not consumed'); })")
    activity.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
    activity.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK))
    idle()
    // keyPress sees every key, including back (key code 4), as code plus action. backNavigation
    // fires between the down and up events of the back key.
    assertEquals("""["29down","4down","back","4up","4down","not consumed","4up"]""", activity.log())
    assertTrue(activity.isFinishing)
  }

  @Test
  fun sendsLifecycleEvents() {
    val activity = TestApp.start(
      "$app ['foreground', 'resume', 'pause', 'background', 'terminate'].forEach(function(event) {" +
        " tabris.on(app, event, function() { console.log('app ' + event); }); });"
    )
    val instrumentation = InstrumentationRegistry.getInstrumentation()
    // These three calls produce pause, background and terminate in that order.
    instrumentation.callActivityOnPause(activity)
    instrumentation.callActivityOnStop(activity)
    instrumentation.callActivityOnDestroy(activity)
    val events = ShadowLog.getLogsForTag("console").map { it.msg }.filter { it.startsWith("app ") }
    // foreground and resume were already logged while start brought the activity up.
    assertEquals(listOf("app foreground", "app resume", "app pause", "app background", "app terminate"), events)
  }

}
