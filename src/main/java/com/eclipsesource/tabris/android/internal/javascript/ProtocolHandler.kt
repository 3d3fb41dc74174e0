/*
 * Keeps a handler per object id next to the scope's object registry. create looks the handler up
 * by type, builds and registers the native object, applies the JS properties and then calls
 * postCreate. Every other operation starts from find, which needs both the handler and the
 * registered object and otherwise warns and does nothing. destroy undoes create: it drops the id
 * from both maps, removes its listeners and cancels the object's coroutine scope.
 */
package com.eclipsesource.tabris.android.internal.javascript

import com.eclipsesource.tabris.android.ObjectHandler
import com.eclipsesource.tabris.android.Property
import com.eclipsesource.tabris.android.RemoteObject
import com.eclipsesource.tabris.android.Scope
import com.eclipsesource.tabris.android.V8FunctionProperty
import com.eclipsesource.v8.V8Object
import com.eclipsesource.v8.V8Value

/**
 * Carries out the messages of the JS app on the native objects, each through the ObjectHandler of
 * its type.
 */
class ProtocolHandler(private val scope: Scope) {

  /**
   * Built on first use, keyed by type; if two handlers share a type, associateBy keeps the last
   * one.
   */
  private val handlers: Map<String, ObjectHandler<*>> by lazy {
    ObjectHandler.fromManifest(scope).associateBy { it.type }
  }
  private val handlersById = mutableMapOf<String, ObjectHandler<Any>>()

  fun create(id: String, type: String, properties: V8Object) {
    @Suppress("UNCHECKED_CAST")
    val handler = handlers[type] as ObjectHandler<Any>? ?: return run { warn("Can not create $id: unknown type $type") }
    val nativeObject = handler.create(id, properties)
    handlersById[id] = handler
    scope.objectRegistry.register(RemoteObject(id, nativeObject, scope))
    // Properties go on only after registration, so setters that look this id up in the registry
    // already find it; the keys create read are passed so they are not reported as unknown.
    applyProperties(handler, nativeObject, properties, handler.createProperties)
    handler.postCreate(id, nativeObject)
  }

  fun set(id: String, properties: V8Object) {
    val (handler, nativeObject) = find(id) ?: return
    applyProperties(handler, nativeObject, properties)
  }

  fun get(id: String, property: String): Any? {
    val (handler, nativeObject) = find(id) ?: return null
    val found = findProperty(handler, property) ?: return warn("Unknown property $property of ${handler.type}")
    return found.get(nativeObject)
  }

  /**
   * A method without a result (Unit) gives null.
   */
  fun call(id: String, method: String, properties: V8Object): Any? {
    val (handler, nativeObject) = find(id) ?: return null
    return handler.call(nativeObject, method, properties).takeUnless { it == Unit }
  }

  fun listen(id: String, event: String, listen: Boolean) {
    val (handler, nativeObject) = find(id) ?: return
    handler.listen(id, nativeObject, event, listen)
  }

  fun destroy(id: String) {
    val (handler, nativeObject) = find(id) ?: return
    handler.destroy(nativeObject)
    handlersById.remove(id)
    scope.objectRegistry.unregister(id)
    scope.listenerRegistry.unregisterAll(id)
    scope.cancelCoroutineScope(nativeObject)
  }

  /**
   * An unknown id is reported to the console.
   */
  private fun find(id: String): Pair<ObjectHandler<Any>, Any>? {
    val handler = handlersById[id]
    // An id counts as known only when both the handler map and the registry have it.
    val nativeObject = scope.objectRegistry.registryById[id]?.nativeObject
    return if (handler != null && nativeObject != null) handler to nativeObject else warn("Unknown object $id")
  }

  private fun warn(message: String): Nothing? {
    scope.console.print(Console.LogLevel.WARN, message)
    return null
  }

  @Suppress("UNCHECKED_CAST")
  private fun findProperty(handler: ObjectHandler<*>, name: String) =
    handler.properties.find { it.name == name } as Property<Any, Any>?

  /**
   * Properties are applied in the order the handler lists them, so a property may rely on those
   * listed before it. Properties the handler does not know are reported and skipped, except the
   * keys that create read itself.
   */
  private fun applyProperties(handler: ObjectHandler<*>, nativeObject: Any, properties: V8Object, readByCreate: List<String> = listOf()) {
    // A key the handler does not list gets index -1 and sorts before all known keys, and sortedBy
    // is stable. Example: with handler properties [a, b] and keys {b, x, a}, the order is x, a, b,
    // and x is only warned about.
    properties.keys.sortedBy { key -> handler.properties.indexOfFirst { it.name == key } }.forEach { key ->
      val property = findProperty(handler, key)
        ?: return@forEach run { if (key !in readByCreate) warn("Unknown property $key of ${handler.type}") }
      val value = properties.get(key)
      if (property is V8FunctionProperty<*> && value is V8Value) {
        // The function is kept by the native object beyond this call.
        scope.bridge.referenceTracker.remove(value)
      }
      property.set(nativeObject, property.convert(value))
    }
  }

}
