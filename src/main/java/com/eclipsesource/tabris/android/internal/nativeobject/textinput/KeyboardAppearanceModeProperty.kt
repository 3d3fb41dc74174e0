/*
 * Sets when the soft keyboard appears for a TextInput's field.
 */
package com.eclipsesource.tabris.android.internal.nativeobject.textinput

import com.eclipsesource.tabris.android.StringProperty

/**
 * "onfocus", "ontouch" or "never" (see TabrisEditText.keyboardAppearanceMode).
 */
object KeyboardAppearanceModeProperty : StringProperty<InputLayout>("keyboardAppearanceMode", {
  textInput.keyboardAppearanceMode = it ?: "onfocus"
  /**
   * Only "never" stops the keyboard from showing on focus; null and the other modes leave it on.
   */
  textInput.showSoftInputOnFocus = it != "never"
})
