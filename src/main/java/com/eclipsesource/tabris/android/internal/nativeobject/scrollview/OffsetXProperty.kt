/*
 * Binds "offsetX": reads return scrollX converted with toDip, and writes go through
 * OffsetXPropertySetter, which takes the offset in dip.
 */
package com.eclipsesource.tabris.android.internal.nativeobject.scrollview

import android.view.View
import com.eclipsesource.tabris.android.CallbackProperty
import com.eclipsesource.tabris.android.internal.ktx.toDip

internal object OffsetXProperty : CallbackProperty<View, Float>("offsetX", OffsetXPropertySetter, { scrollX.toDip(this) })
