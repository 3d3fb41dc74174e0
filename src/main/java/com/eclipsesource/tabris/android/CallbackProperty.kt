/*
 * A property with both setter and getter lambdas, whose get yields null when no getter is given.
 */
package com.eclipsesource.tabris.android

open class CallbackProperty<T, V>(
  name: String,
  private val setter: T.(V?) -> Unit = {},
  private val getter: (T.() -> Any?)? = null
) : Property<T, V>(name) {

  override fun set(target: T, value: V?) = target.setter(value)

  override fun get(target: T): Any? = getter?.invoke(target)

}
