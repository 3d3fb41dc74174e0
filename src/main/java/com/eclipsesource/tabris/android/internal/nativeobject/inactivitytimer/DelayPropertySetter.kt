package com.eclipsesource.tabris.android.internal.nativeobject.inactivitytimer

// Applies the "delay" property value to the timer; a missing value resets it to zero.
internal val DelayPropertySetter: InactivityTimer.(Long?) -> Unit = { value -> delay = value ?: 0 }
