/*
 * Lets a worker's script reach its parent: postMessage drops the message when the scope has no
 * worker or no parent scope, and otherwise posts a task to the parent's handler that fires
 * "message" on the parent's object for this worker.
 */
package com.eclipsesource.tabris.android.internal.nativeobject.tabris

import com.eclipsesource.tabris.android.Scope

/**
 * The tabris object of a worker's runtime: it receives the parent's messages, and sends messages
 * to the parent's Worker object.
 */
class Tabris(private val scope: Scope) {

  /**
   * Outside a worker there is no parent, and the message is dropped.
   */
  fun postMessage(message: Map<String, Any?>) {
    val worker = scope.worker ?: return
    val parentScope = scope.parentScope ?: return
    // The notification is posted to the parent scope's handler rather than sent inline, and it is
    // skipped there if the worker has no remote object.
    parentScope.handler.post { parentScope.remoteObject(worker)?.notify("message", message) }
  }

}
