/*
 * Creates workers that start at once and routes calls and destroy to them.
 */
package com.eclipsesource.tabris.android.internal.nativeobject.worker

import com.eclipsesource.tabris.android.ObjectHandler
import com.eclipsesource.tabris.android.Scope
import com.eclipsesource.v8.V8Object

/**
 * "tabris.Worker": runs the script at "scriptPath" in a runtime of its own on its own thread.
 */
class WorkerHandler(private val scope: Scope) : ObjectHandler<Worker> {

  override val type = "tabris.Worker"
  /**
   * scriptPath must be known at creation, because the worker starts there.
   */
  override val createProperties = listOf("scriptPath")

  /**
   * Starting inside create means a created worker is already running.
   */
  override fun create(id: String, properties: V8Object) =
    Worker(scope, properties.getString("scriptPath")).also { it.start() }

  /**
   * "postMessage" hands its properties to the worker as a "message" event.
   */
  override fun call(nativeObject: Worker, method: String, properties: V8Object): Any? = when (method) {
    "postMessage" -> nativeObject.postMessage(properties)
    "terminate" -> nativeObject.terminate()
    else -> null
  }

  /**
   * Destroy and "terminate" share one path.
   */
  override fun destroy(nativeObject: Worker) = nativeObject.terminate()

}
