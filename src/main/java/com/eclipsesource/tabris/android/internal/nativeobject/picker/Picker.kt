package com.eclipsesource.tabris.android.internal.nativeobject.picker

import android.content.Context
import android.util.AttributeSet
import com.google.android.material.textfield.MaterialAutoCompleteTextView

/**
 * The field of a PickerLayout: it shows the chosen item and opens the list of items when touched.
 * It takes no typing (inputType none in the layouts).
 */
class Picker @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : MaterialAutoCompleteTextView(context, attrs) {

  /**
   * The index of the chosen item; -1 when there is none.
   */
  var selectedPosition = -1

}
