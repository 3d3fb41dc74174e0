/*
 * Stores the capitalization mode on TabrisEditText, then calls updateInputType, the same two steps
 * the autoCorrect and keyboard properties take.
 */
package com.eclipsesource.tabris.android.internal.nativeobject.textinput

import com.eclipsesource.tabris.android.StringProperty

/**
 * "none" (default), "sentence", "word" or "all".
 */
object AutoCapitalizeProperty : StringProperty<InputLayout>("autoCapitalize", {
  textInput.autoCapitalize = it
  textInput.updateInputType()
})
