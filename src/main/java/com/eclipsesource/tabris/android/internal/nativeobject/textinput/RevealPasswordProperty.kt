/*
 * Stores the reveal flag on the text field and rebuilds its input type.
 */
package com.eclipsesource.tabris.android.internal.nativeobject.textinput

import com.eclipsesource.tabris.android.BooleanProperty

/**
 * Shows the text of a password input.
 */
object RevealPasswordProperty : BooleanProperty<InputLayout>("revealPassword", {
  /**
   * Null means hidden.
   */
  textInput.revealPassword = it ?: false
  textInput.updateInputType()
})
