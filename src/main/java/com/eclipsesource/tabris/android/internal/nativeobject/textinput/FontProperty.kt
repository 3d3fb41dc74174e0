/*
 * Applies a font to a TextInput's text field by reusing the text view FontPropertySetter, then
 * gives the layout the same typeface for its message.
 */
package com.eclipsesource.tabris.android.internal.nativeobject.textinput

import com.eclipsesource.tabris.android.ActivityScope
import com.eclipsesource.tabris.android.Property
import com.eclipsesource.tabris.android.internal.nativeobject.textview.FontPropertySetter
import com.eclipsesource.v8.V8Object

/**
 * The font of the text; the message takes its typeface.
 */
class FontProperty(scope: ActivityScope) : Property<InputLayout, V8Object>("font") {

  /**
   * Made once per property with the scope this property was created with.
   */
  private val setter = FontPropertySetter(scope)

  override fun set(target: InputLayout, value: V8Object?) {
    setter(target.textInput, value)
    // Runs after the setter because it copies the typeface the setter has just applied.
    target.typeface = target.textInput.typeface
  }

}
