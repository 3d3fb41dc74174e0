/*
 * Groups listeners by id in sets, so adding an equal object twice keeps one entry; lookups select
 * by runtime type.
 */
package com.eclipsesource.tabris.android

class ListenerRegistry {

  val registry: MutableMap<String, MutableSet<Any>> = mutableMapOf()

  fun register(id: String, listener: Any) {
    registry.getOrPut(id) { mutableSetOf() }.add(listener)
  }

  inline fun <reified T> find(id: String): T? {
    return registry[id]?.firstOrNull { it is T } as? T
  }

  /**
   * Returns the first listener of type T, removes all of that type, and drops the id once empty.
   */
  inline fun <reified T> unregister(id: String): T? {
    val listeners = registry[id]
    return listeners?.firstOrNull { it is T }.apply {
      listeners?.removeAll { it is T }
      if(listeners?.isEmpty() == true) {
        registry.remove(id)
      }
    } as T?
  }

  fun unregisterAll(id: String): Set<Any>? {
    return registry.remove(id)
  }

}
