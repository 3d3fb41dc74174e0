/*
 * Binds textColor, given as an array, to its picker update.
 */
package com.eclipsesource.tabris.android.internal.nativeobject.picker

import com.eclipsesource.tabris.android.V8ArrayProperty

object TextColorProperty : V8ArrayProperty<PickerLayout>("textColor", TextColorPropertyUpdate)
