/*
 * Runs source text given by JS and hands the result back through returnToJs, which keeps that
 * result open and closes the other handles the call made.
 */
package com.eclipsesource.tabris.android.internal.javascript

import com.eclipsesource.v8.JavaCallback
import com.eclipsesource.v8.V8Array
import com.eclipsesource.v8.V8Object

/**
 * nativeBridge.execute(source, name): runs the given source text under the given script name and
 * returns its result.
 */
internal class ExecuteCallback(private val bridge: V8Bridge) : JavaCallback {

  override fun invoke(receiver: V8Object, parameters: V8Array): Any? {
    val source = parameters.getString(0)
    val name = if (parameters.length() > 1) parameters.getString(1) else null
    return bridge.returnToJs(bridge.v8.executeScript(source, name))
  }

}
