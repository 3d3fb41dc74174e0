/*
 * Hands the converted Boolean to the setter lambda, whose default ignores it.
 */
package com.eclipsesource.tabris.android

open class BooleanProperty<T>(name: String, private val setter: T.(Boolean?) -> Unit = {}) : Property<T, Boolean>(name) {

  override fun set(target: T, value: Boolean?) = target.setter(value)

}
