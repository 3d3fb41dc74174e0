/*
 * Registers the timer's delay property, which the shared setter applies.
 */
package com.eclipsesource.tabris.android.internal.nativeobject.inactivitytimer

import com.eclipsesource.tabris.android.CallbackProperty

internal object DelayProperty : CallbackProperty<InactivityTimer, Long>("delay", DelayPropertySetter)
