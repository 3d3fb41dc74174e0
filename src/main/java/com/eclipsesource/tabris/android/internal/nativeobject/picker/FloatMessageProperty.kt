/*
 * Binds the floatMessage flag to its picker layout update.
 */
package com.eclipsesource.tabris.android.internal.nativeobject.picker

import com.eclipsesource.tabris.android.BooleanProperty

object FloatMessageProperty : BooleanProperty<PickerLayout>("floatMessage", FloatMessagePropertyUpdate)
