/*
 * Keeps two maps in step, one from id to RemoteObject and one from native object to RemoteObject.
 * register and unregister update both, so lookups work from either side.
 */
package com.eclipsesource.tabris.android

/**
 * The native objects of a scope by their JS id, and back.
 */
class ObjectRegistry {

  val registryById: MutableMap<String, RemoteObject> = mutableMapOf()
  val registryByNativeObject: MutableMap<Any, RemoteObject> = mutableMapOf()

  fun register(remoteObject: RemoteObject) {
    registryById[remoteObject.id] = remoteObject
    registryByNativeObject[remoteObject.nativeObject] = remoteObject
  }

  /**
   * An unknown id returns null and leaves both maps unchanged.
   */
  fun unregister(id: String): RemoteObject? = registryById.remove(id)?.also {
    registryByNativeObject.remove(it.nativeObject)
  }

  /**
   * The lookup relies on the native object's equals and hashCode.
   */
  fun findRemoteObject(nativeObject: Any): RemoteObject? = registryByNativeObject[nativeObject]

}

/**
 * A null key finds nothing.
 */
fun <V> Map<String, V>.getSafe(key: String?): V? = key?.let { get(it) }
