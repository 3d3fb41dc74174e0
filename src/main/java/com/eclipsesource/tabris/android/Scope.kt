/*
 * Gathers the services a JS runtime needs: registries, logging and url resolution, plus the http
 * client, image loader and V8 bridge, which are built on first use. Its Handler runs on the
 * creating thread's looper, or on the main looper when that thread has none. Coroutine scopes for
 * native objects dispatch through this Handler. shutdown cancels those scopes, shuts the bridge
 * down and quits a non-main looper.
 */
package com.eclipsesource.tabris.android

import android.content.Context
import android.net.Uri
import android.os.Handler
import android.os.Looper
import com.eclipsesource.tabris.android.internal.javascript.Console
import com.eclipsesource.tabris.android.internal.javascript.V8Bridge
import com.eclipsesource.tabris.android.internal.nativeobject.worker.Worker
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.android.asCoroutineDispatcher
import kotlinx.coroutines.cancel

/**
 * The environment of one JS runtime: the UI runtime of an activity or the runtime of a worker
 * thread. It is bound to the thread that creates it.
 */
open class Scope(
  val context: Context,
  val baseUri: Uri,
  val console: Console,
  val strictSsl: Boolean = true,
  val devMode: Boolean = false,
  val parentScope: Scope? = null,
  val worker: Worker? = null
) {

  val log = Log()
  /**
   * Everything posted here, including coroutines, runs on this thread.
   */
  val handler = Handler(Looper.myLooper() ?: Looper.getMainLooper())
  val objectRegistry = ObjectRegistry()
  val listenerRegistry = ListenerRegistry()
  val typefaceRegistry = TypefaceRegistry()
  val uriBuilder = UriBuilder(baseUri)
  val httpClient by lazy { HttpClient(this) }
  val imageLoader by lazy { ImageLoader(this) }
  internal val bridge by lazy { V8Bridge(this) }

  private val coroutineScopes = mutableMapOf<Any, CoroutineScope>()

  fun remoteObject(nativeObject: Any?): RemoteObject? =
    nativeObject?.let { objectRegistry.findRemoteObject(it) }

  /**
   * One scope per native object, running on this scope's thread. It is cancelled when the object
   * is destroyed, and there is none once the runtime is shut down.
   */
  fun coroutineScope(nativeObject: Any): CoroutineScope? {
    if (bridge.shutdown) return null
    return coroutineScopes.getOrPut(nativeObject) {
      // A SupervisorJob keeps one failed coroutine from cancelling the others of the same object,
      // and the same object always gets the same scope.
      CoroutineScope(SupervisorJob() + handler.asCoroutineDispatcher())
    }
  }

  internal fun cancelCoroutineScope(nativeObject: Any) {
    // Nothing happens for an object that has no scope.
    coroutineScopes.remove(nativeObject)?.cancel()
  }

  /**
   * Ends the runtime; the subsequent action follows in an activity.
   */
  open fun close(subsequentAction: SubsequentAction?) {
    shutdown()
  }

  /**
   * Tears the runtime down. A worker's thread ends with it.
   */
  fun shutdown() {
    coroutineScopes.values.forEach { it.cancel() }
    coroutineScopes.clear()
    bridge.shutdown()
    if (handler.looper != Looper.getMainLooper()) {
      // quitSafely still delivers messages that are already due and then ends the looper, which
      // lets a worker's thread finish. The main looper is never quit.
      handler.looper.quitSafely()
    }
  }

}
