package com.eclipsesource.tabris.android.internal.nativeobject.worker

import com.eclipsesource.tabris.android.TabrisActivity
import com.eclipsesource.tabris.android.TestApp
import com.eclipsesource.tabris.android.eval
import com.eclipsesource.tabris.android.idle
import com.eclipsesource.tabris.android.unknownProperties
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class WorkerTest {

  private val workerJs = "var self = tabris.self, nb = tabris.nativeBridge;" +
    "tabris.on(self, 'message', function(m) { nb.call(self, 'postMessage', {echo: m.text + '!'}); });" +
    "nb.call(self, 'postMessage', {ready: typeof app === 'undefined'});"

  private fun TabrisActivity.awaitLog(size: Int): String {
    for (i in 1..250) if ((eval("log.length") as Number).toInt() < size) Thread.sleep(20).also { idle() }
    return eval("JSON.stringify(log)") as String
  }

  @Test
  fun exchangesMessagesAndTerminates() {
    val activity = TestApp.start(
      "var app = 'parent', log = []; var worker = tabris.create('tabris.Worker', {scriptPath: 'worker.js'});" +
        "tabris.on(worker, 'message', function(m) { log.push(m); });",
      mapOf("worker.js" to workerJs)
    )
    assertEquals("""[{"ready":true}]""", activity.awaitLog(1))
    assertEquals(listOf<String>(), unknownProperties())
    activity.eval("tabris.nativeBridge.call(worker, 'postMessage', {text: 'hi'})")
    assertEquals("""[{"ready":true},{"echo":"hi!"}]""", activity.awaitLog(2))
    val worker = activity.scope.objectRegistry.registryById.getValue(activity.eval("worker") as String).nativeObject as Worker
    activity.eval("tabris.nativeBridge.call(worker, 'terminate', {})")
    for (i in 1..250) if (!worker.workerScope.bridge.shutdown) Thread.sleep(20)
    assertTrue(worker.workerScope.bridge.shutdown)
  }

  @Test
  fun reportsErrorOfWorkerScript() {
    val activity = TestApp.start(
      "var log = []; var worker = tabris.create('tabris.Worker', {scriptPath: 'bad.js'});" +
        "tabris.on(worker, 'error', function(e) { log.push(e.message); });",
      mapOf("bad.js" to "throw new Error('boom');")
    )
    assertTrue(activity.awaitLog(1), activity.awaitLog(1).contains("boom"))
  }

}
