/*
 * Null turns auto-correction off; like autoCapitalize and keyboard, the flag is stored first and
 * updateInputType is called after it.
 */
package com.eclipsesource.tabris.android.internal.nativeobject.textinput

import com.eclipsesource.tabris.android.BooleanProperty

object AutoCorrectProperty : BooleanProperty<InputLayout>("autoCorrect", {
  textInput.autoCorrect = it ?: false
  textInput.updateInputType()
})
