/*
 * Reuses the TextView color setter on the inner text field rather than on the layout.
 */
package com.eclipsesource.tabris.android.internal.nativeobject.textinput

import com.eclipsesource.tabris.android.V8ArrayProperty
import com.eclipsesource.tabris.android.internal.nativeobject.textview.TextColorPropertySetter

object TextColorProperty : V8ArrayProperty<InputLayout>("textColor", { TextColorPropertySetter(textInput, it) })
