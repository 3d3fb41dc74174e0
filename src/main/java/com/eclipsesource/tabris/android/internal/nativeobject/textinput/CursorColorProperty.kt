/*
 * Tints a TextInput's text cursor from a color array or the theme's colorControlActivated.
 */
package com.eclipsesource.tabris.android.internal.nativeobject.textinput

import android.os.Build
import com.eclipsesource.tabris.android.ActivityScope
import com.eclipsesource.tabris.android.R
import com.eclipsesource.tabris.android.V8ArrayProperty
import com.eclipsesource.tabris.android.internal.ktx.getColorFromAttr
import com.eclipsesource.tabris.android.internal.ktx.toColorInt
import com.eclipsesource.v8.V8Array

/**
 * Tints the cursor (Android 10 and later); null restores the theme's control color.
 */
class CursorColorProperty(private val scope: ActivityScope) : V8ArrayProperty<InputLayout>("cursorColor") {

  override fun set(target: InputLayout, value: V8Array?) {
    // The cursor drawable getter and setter exist only from API level 29, Q; older devices keep
    // the default cursor.
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) return
    val color = value?.toColorInt() ?: scope.context.getColorFromAttr(R.attr.colorControlActivated)
    // The current drawable is mutated so the tint stays with this field, then set back; a field
    // without a cursor drawable gets null back.
    target.textInput.apply { textCursorDrawable = textCursorDrawable?.mutate()?.apply { setTint(color) } }
  }

}
