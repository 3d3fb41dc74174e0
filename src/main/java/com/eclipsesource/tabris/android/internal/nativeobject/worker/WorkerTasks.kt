/*
 * Holds the worker steps that run across threads: booting the runtime, failing it, delivering a
 * message and shutting it down. Every boot outcome counts doneSignal down once, so the thread
 * waiting on it is released whether or not the boot works.
 */
package com.eclipsesource.tabris.android.internal.nativeobject.worker

import com.eclipsesource.tabris.android.Scope
import com.eclipsesource.tabris.android.boot.BootJsResource
import com.eclipsesource.tabris.android.internal.javascript.boot
import com.eclipsesource.tabris.android.internal.nativeobject.tabris.Tabris
import kotlinx.coroutines.flow.FlowCollector

/**
 * A boot script that could not be loaded fails the worker.
 */
internal fun bootErrorHandler(worker: Worker): suspend FlowCollector<BootJsResource>.(Throwable) -> Unit = { error ->
  fail(worker, error)
  worker.doneSignal.countDown()
}

/**
 * Runs the boot script in the worker's runtime, on the worker's thread. An error fails the worker.
 * The thread that started the worker goes on either way.
 */
internal fun handleBootResource(resource: BootJsResource, worker: Worker) {
  try {
    worker.workerScope.bridge.boot(resource)
  } catch (e: Exception) {
    fail(worker, e)
  } finally {
    // Placed in finally so even a failed boot releases the waiting thread.
    worker.doneSignal.countDown()
  }
}

/**
 * The error ends the worker's thread; its uncaught exception handler reports it to the parent.
 */
private fun fail(worker: Worker, error: Throwable) {
  // The throw happens when the handler runs the posted runnable on the worker's thread, not here.
  worker.workerScope.handler.post { throw error }
}

/**
 * Delivers a message of the parent to the worker's tabris object as a "message" event.
 */
internal fun postMessageRunnable(scope: Scope, tabris: Tabris?, message: Map<String, Any?>) = Runnable {
  // Nothing is sent when remoteObject returns null.
  scope.remoteObject(tabris)?.notify("message", message)
}

/**
 * Shuts the worker's runtime down, which ends its thread.
 */
internal fun terminateRunnable(scope: Scope, worker: Worker) = Runnable {
  scope.shutdown()
}
