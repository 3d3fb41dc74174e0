/*
 * Maps the "text" property to the layout's inner field: setting null stores empty text, and
 * reading gives "" when there is none.
 */
package com.eclipsesource.tabris.android.internal.nativeobject.textinput

import com.eclipsesource.tabris.android.StringProperty

object TextProperty : StringProperty<InputLayout>("text") {
  override fun set(inputLayout: InputLayout, text: String?) {
    inputLayout.textInput.apply {
      withProgrammaticChange {
        setText(text ?: "")
        // The caret goes to the end; for example, setting "abc" puts both selection ends and
        // previousSelection at 3.
        val selection = this.text?.length ?: 0
        previousSelection[0] = selection
        previousSelection[1] = selection
        setSelection(selection)
      }
    }
  }

  override fun get(inputLayout: InputLayout): String {
    return inputLayout.textInput.text?.toString() ?: ""
  }
}
