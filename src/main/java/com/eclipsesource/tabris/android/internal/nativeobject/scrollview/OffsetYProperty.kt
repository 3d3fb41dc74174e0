/*
 * Binds "offsetY": reads return scrollY converted with toDip, and writes go through
 * OffsetYPropertySetter, which takes the offset in dip.
 */
package com.eclipsesource.tabris.android.internal.nativeobject.scrollview

import android.view.View
import com.eclipsesource.tabris.android.CallbackProperty
import com.eclipsesource.tabris.android.internal.ktx.toDip

internal object OffsetYProperty : CallbackProperty<View, Float>("offsetY", OffsetYPropertySetter, { scrollY.toDip(this) })
