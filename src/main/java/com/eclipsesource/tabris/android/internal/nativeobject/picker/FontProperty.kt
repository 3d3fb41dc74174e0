/*
 * Applies the font to the inner picker field with the text view font setter, then copies the
 * resulting typeface onto the layout.
 */
package com.eclipsesource.tabris.android.internal.nativeobject.picker

import com.eclipsesource.tabris.android.ActivityScope
import com.eclipsesource.tabris.android.Property
import com.eclipsesource.tabris.android.internal.nativeobject.textview.FontPropertySetter
import com.eclipsesource.v8.V8Object

/**
 * The font of the shown item; the message takes its typeface.
 */
class FontProperty(scope: ActivityScope) : Property<PickerLayout, V8Object>("font") {

  private val setter = FontPropertySetter(scope)

  override fun set(target: PickerLayout, value: V8Object?) {
    setter(target.picker, value)
    // This must follow the setter, because it reads the typeface the setter has just applied.
    target.typeface = target.picker.typeface
  }

}
