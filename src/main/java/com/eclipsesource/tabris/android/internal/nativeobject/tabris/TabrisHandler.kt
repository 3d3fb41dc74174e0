/*
 * Binds the "tabris.Tabris" type: create makes a Tabris for the handler's scope, and call routes
 * "postMessage" to it with the properties converted by v8ValueToJavaType; any other method name
 * returns null.
 */
package com.eclipsesource.tabris.android.internal.nativeobject.tabris

import com.eclipsesource.tabris.android.ObjectHandler
import com.eclipsesource.tabris.android.Scope
import com.eclipsesource.tabris.android.internal.ktx.v8ValueToJavaType
import com.eclipsesource.v8.V8Object

/**
 * "tabris.Tabris": a worker's JS sends messages to its parent through it ("postMessage" with the
 * message as properties).
 */
class TabrisHandler(private val scope: Scope) : ObjectHandler<Tabris> {

  override val type = "tabris.Tabris"

  override fun create(id: String, properties: V8Object) = Tabris(scope)

  /**
   * The cast checks only for a Map, its key and value types stay unchecked, and postMessage's Unit
   * becomes the call's result.
   */
  @Suppress("UNCHECKED_CAST")
  override fun call(nativeObject: Tabris, method: String, properties: V8Object): Any? = when (method) {
    "postMessage" -> nativeObject.postMessage(v8ValueToJavaType(properties) as Map<String, Any?>)
    else -> null
  }

}
