/*
 * Colors a TextInput's border according to its style: underline tints the view background, outline
 * and fill set the box stroke, and none is left untouched.
 */
package com.eclipsesource.tabris.android.internal.nativeobject.textinput

import com.eclipsesource.tabris.android.ActivityScope
import com.eclipsesource.tabris.android.R
import com.eclipsesource.tabris.android.V8ArrayProperty
import com.eclipsesource.tabris.android.internal.ktx.getColorFromAttr
import com.eclipsesource.tabris.android.internal.ktx.toColorInt
import com.eclipsesource.tabris.android.internal.ktx.withDisabledState
import com.eclipsesource.v8.V8Array

/**
 * Tints the underline, or the box stroke of the outline and fill styles. Null restores the theme
 * accent, or the style's stroke color.
 */
class BorderColorProperty(private val scope: ActivityScope) : V8ArrayProperty<InputLayout>("borderColor") {

  override fun set(target: InputLayout, value: V8Array?) {
    // Stays null when no color is given, so each style picks its own default below.
    val color = value?.toColorInt()
    when (target.style) {
      // mutate gives this view's background its own drawable state, so the tint does not reach
      // other views sharing it; a view without background is skipped.
      InputLayout.Style.UNDERLINE ->
        target.background?.mutate()?.setTint(color ?: scope.context.getColorFromAttr(R.attr.colorAccent))
      InputLayout.Style.OUTLINE, InputLayout.Style.FILL -> {
        // The fallback is read from the style resource's boxStrokeColor attribute, 0 if absent,
        // and the TypedArray is recycled right after the read.
        val strokeColor = color ?: scope.context.obtainStyledAttributes(target.style.styleResId, intArrayOf(R.attr.boxStrokeColor))
          .run { getColor(0, 0).also { recycle() } }
        // setBoxStrokeColorStateList takes a state list, which withDisabledState builds from the
        // single color.
        target.setBoxStrokeColorStateList(strokeColor.withDisabledState(target.context))
      }
      InputLayout.Style.NONE -> {}
    }
  }

}
