package com.eclipsesource.tabris.android.internal.nativeobject.device

/**
 * The native object of "tabris.Device": the one device the app runs on.
 */
object Device
