/*
 * Binds borderColor, given as an array, to an update that is built per scope.
 */
package com.eclipsesource.tabris.android.internal.nativeobject.picker

import com.eclipsesource.tabris.android.ActivityScope
import com.eclipsesource.tabris.android.V8ArrayProperty

class BorderColorProperty(scope: ActivityScope) : V8ArrayProperty<PickerLayout>("borderColor", BorderColorPropertyUpdate(scope))
