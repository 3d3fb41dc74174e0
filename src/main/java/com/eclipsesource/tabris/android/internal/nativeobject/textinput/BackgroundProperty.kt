/*
 * Applies a TextInput's background to the Material box rather than the view background, and only
 * for styles that draw a box.
 */
package com.eclipsesource.tabris.android.internal.nativeobject.textinput

import com.eclipsesource.tabris.android.Property
import com.eclipsesource.tabris.android.R
import com.eclipsesource.tabris.android.internal.ktx.getArrayOrNull
import com.eclipsesource.tabris.android.internal.ktx.toColorInt
import com.eclipsesource.v8.V8Object

/**
 * A {type: "color", color} background fills the box of the outline and fill styles; underline and
 * none have no box. Null restores the style's box color.
 */
object BackgroundProperty : Property<InputLayout, V8Object>("background") {

  override fun set(target: InputLayout, value: V8Object?) {
    // Reads style, so it must already be assigned; underline and none styles return with no
    // change.
    if (target.style == InputLayout.Style.UNDERLINE || target.style == InputLayout.Style.NONE) return
    if (value != null) {
      // A background of any other type, or one without a color array, is ignored and the box keeps
      // its current color.
      value.takeIf { it.getString("type") == "color" }
        ?.getArrayOrNull("color")?.let { target.setBoxBackgroundColor(it.toColorInt()) }
    } else {
      // The default comes from the style resource's boxBackgroundColor attribute, or 0, a
      // transparent color, if the style does not set it.
      val typedArray = target.context.obtainStyledAttributes(target.style.styleResId, intArrayOf(R.attr.boxBackgroundColor))
      target.setBoxBackgroundColor(typedArray.getColor(0, 0))
      // recycle hands the TypedArray back after its single read; it must not be used afterwards.
      typedArray.recycle()
    }
  }

}
