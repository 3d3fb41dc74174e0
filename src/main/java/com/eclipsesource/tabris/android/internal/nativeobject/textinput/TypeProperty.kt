/*
 * Stores the type on the text field, then rebuilds its input type from it.
 */
package com.eclipsesource.tabris.android.internal.nativeobject.textinput

import com.eclipsesource.tabris.android.StringProperty

/**
 * "default", "password" (text hidden) or "multiline".
 */
object TypeProperty : StringProperty<InputLayout>("type", {
  textInput.type = it
  textInput.updateInputType()
})
