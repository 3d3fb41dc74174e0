/*
 * Copies a V8 array of text-input ids, in index order, into the dialog's textInputs; a null array
 * clears the list, and a non-String element makes the cast throw.
 */
package com.eclipsesource.tabris.android.internal.nativeobject.alertdialog

import com.eclipsesource.v8.V8Array

internal object TextInputsPropertyLambda : (TabrisAlertDialog, V8Array?) -> Unit {
  override fun invoke(receiver: TabrisAlertDialog, value: V8Array?) {
    receiver.textInputs = value
      ?.let { array ->
        (0 until array.length())
          .map { array[it] as String }
      }
  }
}
