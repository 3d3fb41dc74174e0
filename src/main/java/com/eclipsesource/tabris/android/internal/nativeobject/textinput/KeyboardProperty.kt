/*
 * Stores the keyboard type on the text field, then calls updateInputType so the stored value is
 * applied.
 */
package com.eclipsesource.tabris.android.internal.nativeobject.textinput

import com.eclipsesource.tabris.android.StringProperty

/**
 * "default", "number", "decimal", "phone", "email" or "url".
 */
object KeyboardProperty : StringProperty<InputLayout>("keyboard", {
  textInput.keyboard = it
  textInput.updateInputType()
})
