/*
 * Toggles whether the message floats as the layout hint or sits as a plain hint inside the picker.
 */
package com.eclipsesource.tabris.android.internal.nativeobject.picker

internal object FloatMessagePropertyUpdate : SetFun<PickerLayout, Boolean?> {

  override fun invoke(receiver: PickerLayout, value: Boolean?) {
    // Null counts as floating.
    val floatMessage = value ?: true
    if (floatMessage) {
      receiver.hint = receiver.picker.hint
    }
    else {
      receiver.picker.hint = receiver.hint
    }
    receiver.isHintEnabled = floatMessage
  }

}
