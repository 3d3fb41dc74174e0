package com.eclipsesource.tabris.android.internal.nativeobject.picker

/**
 * A setter that applies a property value to its receiver.
 */
typealias SetFun<T, V> = (T, V) -> Unit
