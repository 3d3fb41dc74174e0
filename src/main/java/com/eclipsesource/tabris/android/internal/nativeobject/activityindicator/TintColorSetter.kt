/*
 * Sets an activity indicator's tint from a color array, falling back to the theme's colorPrimary
 * when the value is null.
 */
package com.eclipsesource.tabris.android.internal.nativeobject.activityindicator

import com.eclipsesource.tabris.android.internal.ktx.getColorFromAttr
import com.eclipsesource.tabris.android.internal.ktx.toColorInt
import com.eclipsesource.v8.V8Array

internal object TintColorSetter : (ActivityIndicator, V8Array?) -> Unit {

  override fun invoke(indicator: ActivityIndicator, value: V8Array?) {
    indicator.tintColor =
      value?.toColorInt() ?: indicator.context.getColorFromAttr(android.R.attr.colorPrimary)
  }

}
