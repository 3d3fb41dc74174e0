/*
 * Without a getter, get returns null, and set keeps Property's default, which does nothing.
 */
package com.eclipsesource.tabris.android

/**
 * A read-only property: its value comes from the getter.
 */
open class AnyProperty<T>(name: String, private val getter: (T.() -> Any?)? = null) : Property<T, Any>(name) {

  override fun get(target: T): Any? = getter?.invoke(target)

}
