/*
 * A property whose V is V8Function; the setter receives the function, or null when the value is
 * undefined.
 */
package com.eclipsesource.tabris.android

import com.eclipsesource.v8.V8Function

open class V8FunctionProperty<T>(name: String, private val setter: T.(V8Function?) -> Unit = {}) : Property<T, V8Function>(name) {

  override fun set(target: T, value: V8Function?) = target.setter(value)

}
