/*
 * Binds the picker layout's background property to its shared update function.
 */
package com.eclipsesource.tabris.android.internal.nativeobject.picker

import com.eclipsesource.tabris.android.CallbackProperty
import com.eclipsesource.v8.V8Object

object BackgroundProperty : CallbackProperty<PickerLayout, V8Object>("background", BackgroundPropertyUpdate)
