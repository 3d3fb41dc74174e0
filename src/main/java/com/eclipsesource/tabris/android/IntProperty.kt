package com.eclipsesource.tabris.android

open class IntProperty<T>(name: String, private val setter: T.(Int?) -> Unit = {}) : Property<T, Int>(name) {

  override fun set(target: T, value: Int?) = target.setter(value)

}
