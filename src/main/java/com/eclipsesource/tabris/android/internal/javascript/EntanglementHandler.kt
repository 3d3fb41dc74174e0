/*
 * Collects the function handles the runtime creates while perceptive is true, after registering
 * with the bridge and the runtime on construction. When one collected function is disposed, it
 * unregisters and closes the other collected functions that are still open, then forgets them.
 * Clearing perceptive with fewer than two collected unregisters at once.
 */
package com.eclipsesource.tabris.android.internal.javascript

import com.eclipsesource.v8.ReferenceHandler
import com.eclipsesource.v8.V8Function
import com.eclipsesource.v8.V8Value

/**
 * Ties together the functions fetched while it is perceptive (such as an onSuccess and onError
 * pair): once one of them is closed, the others are closed too.
 */
internal class EntanglementHandler(private val bridge: V8Bridge) : ReferenceHandler {

  private val entangled = mutableListOf<V8Function>()

  var perceptive = true
    set(value) {
      field = value
      // Nothing to tie together: stop listening.
      if (!value && entangled.size < 2) release()
    }

  init {
    bridge.entanglementHandlers.add(this)
    bridge.v8.addReferenceHandler(this)
  }

  override fun v8HandleCreated(value: V8Value) {
    if (perceptive && value is V8Function) {
      entangled.add(value)
    }
  }

  override fun v8HandleDisposed(value: V8Value) {
    if (value in entangled) {
      entangled.remove(value)
      // Unregistering before the close calls below means their disposal is not reported back here
      // while entangled is being iterated.
      release()
      entangled.forEach { if (!it.isReleased) it.close() }
      entangled.clear()
    }
  }

  private fun release() {
    bridge.v8.removeReferenceHandler(this)
    bridge.entanglementHandlers.remove(this)
  }

}
