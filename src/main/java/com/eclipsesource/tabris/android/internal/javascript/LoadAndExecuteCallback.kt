/*
 * Loads a script through the bridge's resource loader, runs it as signed code and hands its result
 * back through returnToJs.
 */
package com.eclipsesource.tabris.android.internal.javascript

import com.eclipsesource.v8.JavaCallback
import com.eclipsesource.v8.V8Array
import com.eclipsesource.v8.V8Object
import com.eclipsesource.v8.V8Value
import com.eclipsesource.v8.utils.V8ObjectUtils

/**
 * nativeBridge.loadAndExecute(path): runs the script of the app at path, which must be signed,
 * and returns its result.
 */
internal class LoadAndExecuteCallback(private val bridge: V8Bridge) : JavaCallback {

  override fun invoke(receiver: V8Object, parameters: V8Array): Any? {
    val path = parameters.getString(0)
    // A missing or unreadable resource loads as null and becomes an exception here, so nothing
    // runs.
    val script = bridge.resourceLoader.load(path) as String? ?: throw IllegalArgumentException("Script $path not found")
    return bridge.returnToJs(bridge.v8.executeSignedScript(script, path))
  }

}

/**
 * Hands a value back to JS: its V8 form is kept open, every other handle of the call is closed.
 */
internal fun V8Bridge.returnToJs(result: Any?): Any? {
  val v8Result = V8ObjectUtils.getV8Result(v8, result)
  (v8Result as? V8Value)?.let { referenceTracker.remove(it) }
  (result as? V8Value)?.let { referenceTracker.remove(it) }
  // Both forms are taken out of the tracker first, because closeReferences closes everything it
  // still holds, which would include the value being returned.
  referenceTracker.closeReferences()
  return v8Result
}
