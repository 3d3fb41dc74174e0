/*
 * Gives or takes the keyboard focus of a TextInput's text field and reports whether it holds
 * focus.
 */
package com.eclipsesource.tabris.android.internal.nativeobject.textinput

import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import com.eclipsesource.tabris.android.ActivityScope
import com.eclipsesource.tabris.android.BooleanProperty

/**
 * true focuses the text field; false takes the focus and the keyboard away.
 */
class FocusedProperty(private val scope: ActivityScope) : BooleanProperty<InputLayout>("focused") {

  override fun set(target: InputLayout, value: Boolean?) {
    val textInput = target.textInput
    // Only true requests focus; false and null both take it away, and a field without focus is
    // left alone.
    if (value == true) {
      textInput.requestFocus()
    } else if (textInput.hasFocus()) {
      // The keyboard is hidden using the field's window token, and the call is skipped when the
      // service is missing.
      scope.activity.getSystemService(InputMethodManager::class.java)?.hideSoftInputFromWindow(textInput.windowToken, 0)
      // Out of touch mode the window would hand the focus right back to the text field: the layout
      // keeps it from its field for the moment.
      val focusability = target.descendantFocusability
      target.descendantFocusability = ViewGroup.FOCUS_BLOCK_DESCENDANTS
      textInput.clearFocus()
      // The previous setting comes back right after clearing, so later focus requests reach the
      // field again.
      target.descendantFocusability = focusability
    }
  }

  /**
   * Reads the text field rather than the layout, so it reflects what set changes.
   */
  override fun get(target: InputLayout) = target.textInput.hasFocus()

}
