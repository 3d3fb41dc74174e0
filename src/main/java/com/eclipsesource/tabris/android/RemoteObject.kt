/*
 * Each notify forwards this object's id, the event name and the properties to the scope's bridge.
 * The three-argument form wraps one key and value in a map.
 */
package com.eclipsesource.tabris.android

/**
 * The JS side of a native object: events sent through it reach the JS listeners of its id.
 */
class RemoteObject(val id: String, val nativeObject: Any, private val scope: Scope) {

  /**
   * Returns what the JS listener returned, or null.
   */
  fun notify(event: String, properties: Map<String, Any?> = emptyMap()): Any? =
    scope.bridge.notifyEvent(id, event, properties)

  fun notify(event: String, key: String, value: Any?): Any? = notify(event, mapOf(key to value))

}
