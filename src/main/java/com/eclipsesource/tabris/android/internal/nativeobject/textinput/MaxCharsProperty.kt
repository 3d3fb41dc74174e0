package com.eclipsesource.tabris.android.internal.nativeobject.textinput

import android.text.InputFilter
import com.eclipsesource.tabris.android.IntProperty

/**
 * Limits the length of what the user enters; null lifts the limit. The limit filters first, so a
 * beforeTextChange listener sees the change as it is applied.
 */
object MaxCharsProperty : IntProperty<InputLayout>("maxChars", { maxChars ->
  textInput.filters = (listOfNotNull(maxChars?.let { InputFilter.LengthFilter(it) }) +
    textInput.filters.filter { it !is InputFilter.LengthFilter }).toTypedArray()
})
