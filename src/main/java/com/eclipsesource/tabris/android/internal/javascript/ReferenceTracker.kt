/*
 * Registers with the runtime on construction, then adds each created handle to an identity set and
 * drops it when the runtime reports it disposed. closeReferences closes and forgets what is left,
 * and remove keeps a handle out of that sweep.
 */
package com.eclipsesource.tabris.android.internal.javascript

import com.eclipsesource.v8.ReferenceHandler
import com.eclipsesource.v8.V8
import com.eclipsesource.v8.V8Value
import java.util.Collections
import java.util.IdentityHashMap

/**
 * Records the handles the runtime creates during a native call, so they can be closed after it.
 * A removed handle is left open for whoever keeps it.
 */
class ReferenceTracker(v8: V8) : ReferenceHandler {

  // By identity: each handle is closed on its own, also where two of them show the same JS value.
  private val references: MutableSet<V8Value> = Collections.newSetFromMap(IdentityHashMap())

  init {
    v8.addReferenceHandler(this)
  }

  override fun v8HandleCreated(value: V8Value) {
    references.add(value)
  }

  override fun v8HandleDisposed(value: V8Value) {
    references.remove(value)
  }

  fun remove(value: V8Value) {
    references.remove(value)
  }

  fun closeReferences() {
    // Iterates a copy, since closing a handle can report its disposal back into v8HandleDisposed,
    // which changes the set.
    references.toList().forEach { if (!it.isReleased) it.close() }
    references.clear()
  }

}
