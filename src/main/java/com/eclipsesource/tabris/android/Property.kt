/*
 * Base of all property types: subclasses supply set and get, and convert adapts a raw JS value to
 * V. convert finds V once per instance by reflecting over the class's generic superclasses.
 * replaceOrAdd lets a list of properties be overridden by name.
 */
package com.eclipsesource.tabris.android

import com.eclipsesource.v8.V8Value
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type
import java.lang.reflect.TypeVariable

/**
 * A named property of a native object of type T whose JS value is converted to V before set.
 */
abstract class Property<T, V>(val name: String) {

  open fun set(target: T, value: V?) {}

  open fun get(target: T): Any? = null

  /**
   * Converts a value read from JS to V. Numbers arrive as Integer or Double and are narrowed or
   * widened to the number type V names; other values pass unchanged.
   */
  @Suppress("UNCHECKED_CAST")
  fun convert(value: Any?): V? {
    // A JS undefined reaches the setter as null.
    if (value is V8Value && value.isUndefined) return null
    // The cast is unchecked under erasure, so a value of the wrong type fails only where the
    // setter uses it.
    if (value !is Number) return value as V?
    return when (valueType) {
      // For IntProperty, a JS 3.0 arrives as the Double 3.0 and becomes the Int 3.
      java.lang.Integer::class.java -> value.toInt()
      java.lang.Long::class.java -> value.toLong()
      java.lang.Float::class.java -> value.toFloat()
      java.lang.Double::class.java -> value.toDouble()
      else -> value
    } as V?
  }

  private val valueType: Type? by lazy { resolveValueType() }

  // Follows the generic superclasses up to Property and resolves its V through the type
  // arguments each subclass gives.
  private fun resolveValueType(): Type? {
    val arguments = mutableMapOf<TypeVariable<*>, Type>()
    var type: Type? = javaClass.genericSuperclass
    while (type != null) {
      val raw = (if (type is ParameterizedType) type.rawType else type) as Class<*>
      if (type is ParameterizedType) {
        // For class P : IntProperty<View>, IntProperty's T first maps to View. Then Property<T,
        // Integer> maps Property's V to Integer, which is returned.
        raw.typeParameters.zip(type.actualTypeArguments).forEach { (variable, argument) ->
          arguments[variable] = if (argument is TypeVariable<*>) arguments[argument] ?: argument else argument
        }
      }
      if (raw == Property::class.java) {
        // A V left as a type variable, as for a plain CallbackProperty instance, matches no branch
        // of convert, so numbers pass unchanged.
        return arguments[raw.typeParameters[1]]
      }
      type = raw.genericSuperclass
    }
    return null
  }

}

/**
 * Replaces the property of the same name, or appends it when there is none.
 */
fun List<Property<*, *>>.replaceOrAdd(property: Property<*, *>): List<Property<*, *>> {
  val index = indexOfFirst { it.name == property.name }
  // Only the first property with that name is replaced, and the receiver list is never changed.
  return if (index == -1) this + property else toMutableList().apply { set(index, property) }
}
