/*
 * Null keeps the field editable; both focus flags always take the same value, so neither touch nor
 * key navigation can focus a read-only field.
 */
package com.eclipsesource.tabris.android.internal.nativeobject.textinput

import com.eclipsesource.tabris.android.BooleanProperty

/**
 * A text field that is not editable takes no focus, so no keyboard reaches it.
 */
object EditableProperty : BooleanProperty<InputLayout>("editable", {
  textInput.isFocusable = it ?: true
  textInput.isFocusableInTouchMode = it ?: true
})
