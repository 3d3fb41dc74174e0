/*
 * Binds "scrollbarVisible": the setter writes both axes, while the getter reads only the vertical
 * flag, which that setter keeps equal to the horizontal one.
 */
package com.eclipsesource.tabris.android.internal.nativeobject.scrollview

import android.view.View
import com.eclipsesource.tabris.android.CallbackProperty

internal object ScrollbarVisibleProperty : CallbackProperty<View, Boolean>("scrollbarVisible", ScrollbarVisiblePropertySetter, { isVerticalScrollBarEnabled })
