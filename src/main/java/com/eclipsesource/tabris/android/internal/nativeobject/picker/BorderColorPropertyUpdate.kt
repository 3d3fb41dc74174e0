/*
 * Sets the picker's border color according to its style, falling back to theme or style defaults
 * when the value is null.
 */
package com.eclipsesource.tabris.android.internal.nativeobject.picker

import com.eclipsesource.tabris.android.ActivityScope
import com.eclipsesource.tabris.android.R
import com.eclipsesource.tabris.android.internal.ktx.getColorFromAttr
import com.eclipsesource.tabris.android.internal.ktx.toColorInt
import com.eclipsesource.tabris.android.internal.ktx.withDisabledState
import com.eclipsesource.v8.V8Array

internal class BorderColorPropertyUpdate(private val scope: ActivityScope) : SetFun<PickerLayout, V8Array?> {

  override fun invoke(receiver: PickerLayout, value: V8Array?) {
    val color = value?.toColorInt()
    // Style NONE falls through to the empty branch and is left as it is.
    when (receiver.style) {
      PickerLayout.Style.UNDERLINE -> {
        // For underline the background drawable is tinted; mutate() keeps the tint from reaching
        // other users of the same drawable state, and null uses the theme's colorAccent.
        receiver.background.mutate().setTint(color ?: getColorFromAttr(scope.context, R.attr.colorAccent))
      }
      PickerLayout.Style.OUTLINE, PickerLayout.Style.FILL -> {
        if (color == null) {
          // Null reads boxStrokeColor from the style resource; both branches pass the color
          // through withDisabledState to build the stroke state list.
          val typedArray = scope.context.obtainStyledAttributes(receiver.style.styleResId, intArrayOf(R.attr.boxStrokeColor))
          receiver.setBoxStrokeColorStateList(typedArray.getColor(0, 0).withDisabledState(receiver.context))
          typedArray.recycle()
        } else {
          receiver.setBoxStrokeColorStateList(color.withDisabledState(receiver.context))
        }
      }
      else -> {
      }
    }
  }

}
