/*
 * Supplies the Device "name" property by reading the global device-name setting at each read, and
 * returns null wherever the version check below fails.
 */
package com.eclipsesource.tabris.android.internal.nativeobject.device

import android.os.Build
import android.provider.Settings
import com.eclipsesource.tabris.android.AnyProperty
import com.eclipsesource.tabris.android.Scope

class NameProperty(scope: Scope) : AnyProperty<Device>("name", getter = {
    // The user-visible device name is only available from API 25 on
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
        Settings.Global.getString(scope.context.contentResolver, Settings.Global.DEVICE_NAME)
    } else {
        null
    }
})
