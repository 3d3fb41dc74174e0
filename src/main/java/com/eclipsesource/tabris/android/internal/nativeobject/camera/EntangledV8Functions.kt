/*
 * Reads the function stored under each key of a target object, in key order, on every call; the
 * cast throws if a key holds no function.
 */
package com.eclipsesource.tabris.android.internal.nativeobject.camera

import com.eclipsesource.tabris.android.Scope
import com.eclipsesource.tabris.android.internal.ktx.getUnmanagedOrNull
import com.eclipsesource.v8.V8Function
import com.eclipsesource.v8.V8Object

class EntangledV8Functions(
    private val keys: Array<String>,
    private val target: V8Object,
    private val scope: Scope
) : () -> List<V8Function> {

    override fun invoke(): List<V8Function> {
        return keys.map { target.getUnmanagedOrNull(scope, it) as V8Function }
    }
}
