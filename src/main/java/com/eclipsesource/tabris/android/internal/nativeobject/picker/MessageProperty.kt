/*
 * isHintEnabled is read each time the message is set, so where the text goes depends on the state
 * at that moment.
 */
package com.eclipsesource.tabris.android.internal.nativeobject.picker

import com.eclipsesource.tabris.android.StringProperty

/**
 * The hint: a floating one on the layout, else in the field.
 */
object MessageProperty : StringProperty<PickerLayout>("message", {
  if (isHintEnabled) hint = it else picker.hint = it
})
