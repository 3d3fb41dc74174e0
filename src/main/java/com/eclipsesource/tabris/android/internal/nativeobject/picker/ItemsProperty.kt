/*
 * Binds the items array to the picker layout's update.
 */
package com.eclipsesource.tabris.android.internal.nativeobject.picker

import com.eclipsesource.tabris.android.V8ArrayProperty

object ItemsProperty : V8ArrayProperty<PickerLayout>("items", ItemsPropertyUpdate)
