/*
 * Runs a JavaScript worker on its own looper thread, with a child Scope that copies the parent's
 * settings and links back to the parent. start creates that thread, boots the worker script there
 * and then blocks until doneSignal is released. postMessage and terminate hand work to the worker
 * thread through its handler. Errors that escape the worker thread are reported to the parent
 * scope's handler as an "error" event.
 */
package com.eclipsesource.tabris.android.internal.nativeobject.worker

import android.os.Looper
import com.eclipsesource.tabris.android.Scope
import com.eclipsesource.tabris.android.boot.BootJsLoader
import com.eclipsesource.tabris.android.internal.ktx.v8ValueToJavaType
import com.eclipsesource.tabris.android.internal.nativeobject.tabris.Tabris
import com.eclipsesource.v8.V8Object
import java.util.concurrent.CountDownLatch
import kotlin.concurrent.thread
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.android.asCoroutineDispatcher
import kotlinx.coroutines.flow.catch

class Worker internal constructor(private val parentScope: Scope, internal val workerScriptPath: String) {

  lateinit var workerScope: Scope
  /**
   * One count; start waits on it, and this class never counts it down itself.
   */
  internal val doneSignal = CountDownLatch(1)

  fun start() {
    thread {
      // prepare gives the new thread a message queue, and loop runs it, so everything after loop
      // waits until the looper quits.
      Looper.prepare()
      workerScope = Scope(
        context = parentScope.context,
        baseUri = parentScope.baseUri,
        console = parentScope.console,
        strictSsl = parentScope.strictSsl,
        devMode = parentScope.devMode,
        parentScope = parentScope,
        worker = this
      )
      // Exposes the script path as a global in the worker runtime before boot begins.
      workerScope.bridge.v8.add("workerScriptPath", workerScriptPath)
      launchTabrisApp()
      Looper.loop()
    }.uncaughtExceptionHandler = Thread.UncaughtExceptionHandler { _, throwable ->
      parentScope.handler.postDelayed({
        try {
          // Once the parent bridge has shut down, the error is dropped.
          if (!parentScope.bridge.shutdown) {
            parentScope.remoteObject(this)?.notify("error", "message", throwable.message ?: "")
          }
        } catch (t: Throwable) {
          parentScope.log.error(t)
        }
      }, 0)
    }
    doneSignal.await()
  }

  private fun launchTabrisApp() {
    // Nothing launches if the parent returns no coroutine scope for this worker.
    parentScope.coroutineScope(this)?.launch(Dispatchers.Default) {
      // Loading runs on Dispatchers.Default, but each boot resource is handled on the worker
      // thread through its handler.
      BootJsLoader(workerScope.context).load(workerScope.baseUri.toString()).catch(bootErrorHandler(this@Worker))
        .collect { bootScriptResource -> withContext(workerScope.handler.asCoroutineDispatcher()) { handleBootResource(bootScriptResource, this@Worker) } }
    }
  }

  fun postMessage(properties: V8Object) {
    // The cast assumes the converted message is a map.
    @Suppress("UNCHECKED_CAST") val message = v8ValueToJavaType(properties) as Map<String, Any?>
    // Picks the first registered Tabris object, or null if none exists yet.
    val tabrisInstance = workerScope.objectRegistry.registryByNativeObject.keys.find { it is Tabris } as Tabris?
    workerScope.handler.postDelayed(postMessageRunnable(workerScope, tabrisInstance, message), 0)
  }

  fun terminate() {
    // Does nothing after the worker bridge has shut down.
    if (!workerScope.bridge.shutdown) {
      workerScope.handler.postDelayed(terminateRunnable(workerScope, this), 0)
    }
  }

}
