/*
 * Defines the calls that create, call, listen to and destroy a native object type from V8
 * messages; every one except create has a no-op default. The companion builds handlers from
 * application meta-data: each key with the HANDLER prefix names a class that is instantiated
 * through a one-argument constructor accepting the scope. A handler that cannot be instantiated is
 * logged and skipped. A failure while reading the meta-data is rethrown as IllegalStateException.
 */
package com.eclipsesource.tabris.android

import android.content.Context
import android.content.pm.PackageManager
import com.eclipsesource.v8.V8Object

interface ObjectHandler<T> {

  val type: String
  val properties: List<Property<*, *>>
  get() = listOf()
  /**
   * Keys of a create message that create reads itself. Defaults to none.
   */
  val createProperties: List<String>
  get() = listOf()

  fun create(id: String, properties: V8Object): T
  fun postCreate(id: String, nativeObject: T) {}
  fun call(nativeObject: T, method: String, properties: V8Object): Any? = null
  fun listen(id: String, nativeObject: T, event: String, listen: Boolean) {}
  fun destroy(nativeObject: T) {}

  companion object Factory {

    fun fromManifest(scope: Scope): List<ObjectHandler<*>> {
      try {
        return loadHandlerNames(scope.context)
          .mapNotNull { handlerName -> instantiateHandler(scope, handlerName) }
      } catch (throwable: Exception) {
        throw IllegalStateException("Could not load ObjectHandler depending on scope '${scope.javaClass.simpleName}' from AndroidManifest.xml", throwable)
      }
    }

    /**
     * Missing meta-data gives an empty list; a value that is not a String fails the cast and ends
     * in the catch at 257.
     */
    private fun loadHandlerNames(context: Context): List<String> {
      return context.packageManager
        .getApplicationInfo(context.packageName, PackageManager.GET_META_DATA).metaData?.let { metaData ->
          metaData.keySet()
            .asSequence()
            .filter { it.startsWith("com.eclipsesource.tabris.android.HANDLER") }
            .map { metaData.getString(it) as String }
            .toList()
        } ?: emptyList()
    }

    private fun instantiateHandler(scope: Scope, handlerName: String): ObjectHandler<*>? {
      try {
        return Class.forName(handlerName).constructors
          .firstOrNull { constructor ->
            constructor.parameterTypes.let {
              // The single parameter may be any supertype of the scope's class, e.g. Scope for an
              // ActivityScope. If no constructor matches, the null cast throws and the handler is
              // skipped.
              it.size == 1 && it[0].isAssignableFrom(scope.javaClass)
            }
          }?.newInstance(scope) as ObjectHandler<*>
      } catch (throwable: Exception) {
        scope.log.warn("Could not instantiate ObjectHandler $handlerName declared in AndroidManifest.xml with scope '${scope.javaClass.simpleName}'", throwable)
        return null
      }
    }

  }

}
