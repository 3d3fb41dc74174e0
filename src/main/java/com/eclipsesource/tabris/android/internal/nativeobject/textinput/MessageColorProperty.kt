/*
 * Colors a TextInput's message from a color array or the theme's textColorHint.
 */
package com.eclipsesource.tabris.android.internal.nativeobject.textinput

import android.content.res.ColorStateList
import com.eclipsesource.tabris.android.V8ArrayProperty
import com.eclipsesource.tabris.android.internal.ktx.getColorFromAttr
import com.eclipsesource.tabris.android.internal.ktx.toColorInt

/**
 * Colors the message, floating or not; null restores the theme's hint color.
 */
object MessageColorProperty : V8ArrayProperty<InputLayout>("messageColor", { value ->
  val color = ColorStateList.valueOf(value?.toColorInt() ?: context.getColorFromAttr(android.R.attr.textColorHint))
  /**
   * The one color goes to the field's hint and to the layout's collapsed and floating hint colors,
   * so the message looks the same in every position.
   */
  textInput.setHintTextColor(color)
  defaultHintTextColor = color
  hintTextColor = color
})
