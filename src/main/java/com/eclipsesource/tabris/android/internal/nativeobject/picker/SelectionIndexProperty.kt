/*
 * Maps selectionIndex onto the picker's stored position and its displayed text.
 */
package com.eclipsesource.tabris.android.internal.nativeobject.picker

import com.eclipsesource.tabris.android.IntProperty

object SelectionIndexProperty : IntProperty<PickerLayout>("selectionIndex") {

  override fun set(pickerLayout: PickerLayout, selectionIndex: Int?) {
    pickerLayout.picker.run {
      // Null clears the selection: position -1 and empty text, which get then reports as -1.
      val index = selectionIndex ?: -1
      selectedPosition = index
      val text = if (index == -1) "" else adapter.getItem(index) as String
      setText(text, false)
    }
  }

  override fun get(pickerLayout: PickerLayout) = pickerLayout.picker.selectedPosition

}
