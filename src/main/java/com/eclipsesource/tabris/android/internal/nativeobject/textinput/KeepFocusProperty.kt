/*
 * Stores the keepFocus flag on the text field; null means false.
 */
package com.eclipsesource.tabris.android.internal.nativeobject.textinput

import com.eclipsesource.tabris.android.BooleanProperty

object KeepFocusProperty : BooleanProperty<InputLayout>("keepFocus", { textInput.keepFocus = it ?: false })
