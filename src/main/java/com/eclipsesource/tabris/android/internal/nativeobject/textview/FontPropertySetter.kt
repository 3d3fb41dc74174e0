/*
 * Turns a JavaScript font object into a Font and applies it with TextUtil.setFont; a null value is
 * passed on as a null Font.
 */
package com.eclipsesource.tabris.android.internal.nativeobject.textview

import android.widget.TextView
import com.eclipsesource.tabris.android.Font
import com.eclipsesource.tabris.android.Scope
import com.eclipsesource.tabris.android.internal.toolkit.util.TextUtil
import com.eclipsesource.v8.V8Object

internal class FontPropertySetter(private val scope: Scope) : (TextView, V8Object?) -> Unit {

  override fun invoke(view: TextView, value: V8Object?) {
    TextUtil.setFont(scope, view, value?.let { Font.fromV8Object(it) })
  }

}
