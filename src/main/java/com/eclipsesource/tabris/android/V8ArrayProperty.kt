/*
 * A property whose V is V8Array; the setter receives the array or null.
 */
package com.eclipsesource.tabris.android

import com.eclipsesource.v8.V8Array

open class V8ArrayProperty<T>(name: String, private val setter: T.(V8Array?) -> Unit = {}) : Property<T, V8Array>(name) {

  override fun set(target: T, value: V8Array?) = target.setter(value)

}
