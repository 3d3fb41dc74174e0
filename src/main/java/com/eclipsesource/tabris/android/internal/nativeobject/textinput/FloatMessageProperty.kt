/*
 * Switches a TextInput's message between a floating label on the layout and a plain hint in the
 * text field.
 */
package com.eclipsesource.tabris.android.internal.nativeobject.textinput

import com.eclipsesource.tabris.android.BooleanProperty

/**
 * Null means floating: the message moves above the text. Otherwise it stays in the empty field.
 */
object FloatMessageProperty : BooleanProperty<InputLayout>("floatMessage", {
  val floatMessage = it ?: true
  /**
   * Copying the hint in the direction of the new mode keeps the message text when switching; the
   * layout's hint is enabled only while floating.
   */
  if (floatMessage) {
    hint = textInput.hint
  } else {
    textInput.hint = hint
  }
  isHintEnabled = floatMessage
})
