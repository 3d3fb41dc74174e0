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

  private val handlers: Map<String, ObjectHandler<*>> by lazy {
    ObjectHandler.fromManifest(scope).associateBy { it.type }
  }
  private val handlersById = mutableMapOf<String, ObjectHandler<Any>>()

  fun create(id: String, type: String, properties: V8Object) {
    @Suppress("UNCHECKED_CAST")
    val handler = handlers[type] as ObjectHandler<Any>? ?: throw IllegalArgumentException("Unknown type $type")
    val nativeObject = handler.create(id, properties) as Any
    handlersById[id] = handler
    scope.objectRegistry.register(RemoteObject(id, nativeObject, scope))
    applyProperties(handler, nativeObject, properties)
    handler.postCreate(id, nativeObject)
  }

  fun set(id: String, properties: V8Object) {
    val (handler, nativeObject) = find(id) ?: return
    applyProperties(handler, nativeObject, properties)
  }

  fun get(id: String, property: String): Any? {
    val (handler, nativeObject) = find(id) ?: return null
    return findProperty(handler, property)?.get(nativeObject)
  }

  fun call(id: String, method: String, properties: V8Object): Any? {
    val (handler, nativeObject) = find(id) ?: return null
    return handler.call(nativeObject, method, properties)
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

  private fun find(id: String): Pair<ObjectHandler<Any>, Any>? {
    val handler = handlersById[id] ?: return null
    val nativeObject = scope.objectRegistry.registryById[id]?.nativeObject ?: return null
    return handler to nativeObject
  }

  @Suppress("UNCHECKED_CAST")
  private fun findProperty(handler: ObjectHandler<*>, name: String) =
    handler.properties.find { it.name == name } as Property<Any, Any>?

  /**
   * Properties the handler does not know are ignored.
   */
  private fun applyProperties(handler: ObjectHandler<*>, nativeObject: Any, properties: V8Object) {
    properties.keys.forEach { key ->
      val property = findProperty(handler, key) ?: return@forEach
      val value = properties.get(key)
      if (property is V8FunctionProperty<*> && value is V8Value) {
        // The function is kept by the native object beyond this call.
        scope.bridge.referenceTracker.remove(value)
      }
      property.set(nativeObject, property.convert(value))
    }
  }

}
