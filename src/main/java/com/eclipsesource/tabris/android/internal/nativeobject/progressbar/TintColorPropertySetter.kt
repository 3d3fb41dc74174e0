/*
 * Applies the "tintColor" property to a ProgressBar, converting a V8Array with toColorInt or
 * falling back to a theme color.
 */
package com.eclipsesource.tabris.android.internal.nativeobject.progressbar

import com.eclipsesource.tabris.android.internal.ktx.getColorFromAttr
import com.eclipsesource.tabris.android.internal.ktx.toColorInt
import com.eclipsesource.v8.V8Array

internal object TintColorPropertySetter : (ProgressBar, V8Array?) -> Unit {
  override fun invoke(progressBar: ProgressBar, array: V8Array?) {
    // A null array falls back to the theme's colorPrimary, so clearing the tint restores the
    // default.
    val colorInt = if (array != null) {
      array.toColorInt()
    } else {
      progressBar.context.getColorFromAttr(android.R.attr.colorPrimary)
    }
    // setTintColor applies this one color to both the progress and the track, so no separate track
    // color is set here.
    progressBar.setTintColor(colorInt)
  }
}
