/*
 * Boots small JS apps in a Robolectric activity and checks the native bridge end to end: set and
 * get, calls, events, batched flushes, resource loading, callback lifetimes, script signatures and
 * console warnings. Each test starts an app through TestApp.start with a script and files, then
 * reads results back with eval or consoleLines.
 */
package com.eclipsesource.tabris.android

import android.view.KeyEvent
import android.widget.TextView
import com.eclipsesource.tabris.android.internal.ktx.callAndClose
import com.eclipsesource.tabris.android.internal.ktx.getUnmanagedOrNull
import com.eclipsesource.tabris.android.internal.nativeobject.app.App
import com.eclipsesource.v8.V8Function
import com.eclipsesource.v8.V8Object
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class CoreTest {

  @Test
  fun jsAppDrivesNativeObjectsThroughTheBridge() {
    val activity = TestApp.start("""
      var log = [];
      var bridge = tabris.nativeBridge;
      var app = tabris.create('tabris.App');
      bridge.set(app, {idleTimeoutEnabled: false});
      log.push(bridge.get(app, 'version'));
      bridge.call(app, 'startTimer', {id: 1, delay: 10, repeat: false, callback: function() { log.push('timer'); }});
      tabris.on(app, 'keyPress', function(event) { log.push(event.keyCode); return true; });
      bridge.flush([['create', 'batched', 'tabris.TextView', {text: 'one'}], ['set', 'batched', {text: 'two'}]]);
      log.push(bridge.load('data.txt'));
      log.push(bridge.loadAndExecute('second.js'));
      ['debug', 'log', 'info', 'warn', 'error'].forEach(function(level) { console[level](level); });
    """, files = mapOf("data.txt" to "text beside", "second.js" to "'second ran'"))
    // Lets the 10 ms timer fire before the log is read.
    idle(20)

    // KEYCODE_A is 29, and the JS listener returns true, so the activity reports the key as
    // handled.
    assertTrue(activity.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A)))
    // The timer and key entries come last because they ran after the script finished.
    assertEquals("""["4.7.3","text beside","second ran","timer",29]""", activity.eval("JSON.stringify(log)"))
    // Follows from idleTimeoutEnabled false.
    assertTrue(activity.scope.tabrisView.keepScreenOn)
    // The flushed create and set ran in order, so the later text wins.
    assertEquals("two", (activity.scope.objectRegistry.registryById["batched"]?.nativeObject as TextView).text.toString())
    // Each console level appears with its name upper-cased as the prefix.
    assertEquals(listOf("DEBUG: debug", "LOG: log", "INFO: info", "WARN: warn", "ERROR: error"), consoleLines())
    activity.eval("tabris.nativeBridge.destroy(app)")
    // Destroy removes the App from the registry.
    assertTrue(activity.scope.objectRegistry.registryByNativeObject.keys.none { it is App })
  }

  @Test
  fun resourcesThatAreNotThereLoadAsNull() {
    val server = MockWebServer()
    server.enqueue(MockResponse().setBody("served"))
    server.enqueue(MockResponse().setResponseCode(404))
    val url = server.url("/r.txt").toString()
    val activity = TestApp.start("var bridge = tabris.nativeBridge;", files = mapOf("sub/r.txt" to "relative"))

    val loaded = activity.eval("JSON.stringify(['sub/r.txt', 'missing.txt', '$url', '$url', 'file:///no/such/file', 'ftp://x/y']" +
      ".map(function(path) { return bridge.load(path); }))")

    // Only found content loads: the relative file and the first served response. The missing file,
    // the 404 second response, the absent file url and the ftp scheme all give null.
    assertEquals("""["relative",null,"served",null,null,null]""", loaded)
    server.shutdown()
  }

  @Test
  fun closingOneEntangledCallbackClosesTheOthers() {
    val activity = TestApp.start("var callbacks = {onSuccess: function() {}, onError: function() {}};")
    val scope = activity.scope
    val properties = activity.eval("callbacks") as V8Object

    // entangle ties together the callbacks obtained inside the block.
    val (onSuccess, onError) = scope.bridge.entangle {
      listOf("onSuccess", "onError").map { properties.getUnmanagedOrNull(scope, it) as V8Function }
    }
    assertFalse(onSuccess.isReleased)
    // Releasing onError alone must release onSuccess as well.
    onError.callAndClose(scope)

    assertTrue(onSuccess.isReleased)
  }

  @Test
  fun unsignedOrChangedScriptsAreRefused() {
    val activity = TestApp.start("""
      var refused = [];
      ['unsigned.js', 'changed.js'].forEach(function(script) {
        try { tabris.nativeBridge.loadAndExecute(script); } catch (e) { refused.push(script); }
      });
    """, unsigned = mapOf("unsigned.js" to "1", "changed.js" to "2", "changed.js.sig.base64" to TestApp.sign("1")))

    // changed.js carries a signature of "1" while its content is "2", so both scripts fail
    // verification and throw.
    assertEquals("""["unsigned.js","changed.js"]""", activity.eval("JSON.stringify(refused)"))
  }

  @Test
  fun refusedAppIsReportedWithoutCrash() {
    val activity = TestApp.start("", unsigned = mapOf("app.js" to "throw new Error('must not run')"))

    // The refused app.js must not end the activity.
    assertFalse(activity.isFinishing)
    assertTrue(consoleLines().any { it.startsWith("ERROR: Could not start the JS app") })
  }

  @Test
  fun unknownTypeIdAndPropertyAreReportedToTheConsole() {
    val activity = TestApp.start("""
      var bridge = tabris.nativeBridge;
      bridge.create('x', 'tabris.Unknown', {});
      bridge.set('nothing', {a: 1});
      var app = tabris.create('tabris.App', {unknown: 1});
      var missing = bridge.get(app, 'missing');
      bridge.set(app, {colour: 1});
      tabris.create('tabris.ScrollView', {direction: 'horizontal', colour: 1});
    """)

    // Reading an unknown property gives null instead of throwing.
    assertNull(activity.eval("missing"))
    // One warning per bad request, in order; the known direction property raises none.
    assertEquals(
      listOf("WARN: Can not create x: unknown type tabris.Unknown", "WARN: Unknown object nothing", "WARN: Unknown property unknown of tabris.App",
        "WARN: Unknown property missing of tabris.App", "WARN: Unknown property colour of tabris.App", "WARN: Unknown property colour of tabris.ScrollView"),
      consoleLines()
    )
  }

}
