/*
 * Replaces the picker's dropdown entries with the strings from a JS array, keeping the same
 * adapter; a null array leaves the current entries as they are.
 */
package com.eclipsesource.tabris.android.internal.nativeobject.picker

import android.widget.ArrayAdapter
import com.eclipsesource.v8.V8Array

internal object ItemsPropertyUpdate : SetFun<PickerLayout, V8Array?> {

  override fun invoke(receiver: PickerLayout, value: V8Array?) {
    value?.let {
      val items = Array(value.length()) { index -> value[index] as String }.asList()
      (receiver.picker.adapter as? ArrayAdapter<String>)?.apply {
        clear()
        addAll(items)
      }
    }
  }

}
