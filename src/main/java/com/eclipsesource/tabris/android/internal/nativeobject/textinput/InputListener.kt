/*
 * Reports each user edit of a TextInput's text to the script side as an "input" event.
 */
package com.eclipsesource.tabris.android.internal.nativeobject.textinput

import android.text.Editable
import android.text.TextWatcher
import com.eclipsesource.tabris.android.ActivityScope

/**
 * Sends "input" with the new text after each change the user makes.
 */
class InputListener(private val scope: ActivityScope, private val inputLayout: InputLayout) : TextWatcher {

  override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

  override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

  override fun afterTextChanged(s: Editable?) {
    // programmaticChange suppresses the event while the text is set from code; a null Editable is
    // sent as an empty string.
    if (!inputLayout.textInput.programmaticChange) {
      scope.remoteObject(inputLayout)?.notify("input", "text", s?.toString() ?: "")
    }
  }

}
