/*
 * Enables or disables the layout, null meaning enabled, and copies the resulting state to the
 * inner text field.
 */
package com.eclipsesource.tabris.android.internal.nativeobject.textinput

import com.eclipsesource.tabris.android.BooleanProperty

object EnabledProperty : BooleanProperty<InputLayout>("enabled", {
  isEnabled = it ?: true
  textInput.isEnabled = isEnabled
})
