/*
 * Sets the hint text where it will show, checking isHintEnabled on every set.
 */
package com.eclipsesource.tabris.android.internal.nativeobject.textinput

import com.eclipsesource.tabris.android.StringProperty

/**
 * The hint: a floating one on the layout, else in the text field.
 */
object MessageProperty : StringProperty<InputLayout>("message", {
  if (isHintEnabled) hint = it else textInput.hint = it
})
