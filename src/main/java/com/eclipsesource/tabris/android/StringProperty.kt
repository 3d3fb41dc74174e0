/*
 * Passes the converted String, or null, to the setter lambda, whose default ignores it.
 */
package com.eclipsesource.tabris.android

open class StringProperty<T>(name: String, private val setter: T.(String?) -> Unit = {}) : Property<T, String>(name) {

  override fun set(target: T, value: String?) = target.setter(value)

}
