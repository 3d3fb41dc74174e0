/*
 * Sets and reads the text field's selection without echoing a "select" event back to JS.
 */
package com.eclipsesource.tabris.android.internal.nativeobject.textinput

import com.eclipsesource.tabris.android.ActivityScope
import com.eclipsesource.tabris.android.V8ArrayProperty
import com.eclipsesource.v8.V8Array

/**
 * [start, end] of the selected text; equal bounds place the cursor. Bounds outside the text are
 * moved to its start or end.
 */
class SelectionProperty(@Suppress("UNUSED_PARAMETER") scope: ActivityScope) : V8ArrayProperty<InputLayout>("selection") {

  override fun set(target: InputLayout, value: V8Array?) {
    // A null array leaves the selection unchanged.
    value ?: return
    target.textInput.apply {
      val length = text?.length ?: 0
      // Example: text "hello" with [-3, 9] selects [0, 5]; the programmatic flag keeps
      // onSelectionChanged from reporting it.
      withProgrammaticChange { setSelection(value.getInteger(0).coerceIn(0, length), value.getInteger(1).coerceIn(0, length)) }
    }
  }

  override fun get(target: InputLayout) = listOf(target.textInput.selectionStart, target.textInput.selectionEnd)

}
