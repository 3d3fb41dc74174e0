/*
 * Adds up to three buttons to the dialog from the keys ok, cancel and neutral of a JS object, each
 * with a ClickListener that reports its key.
 */
package com.eclipsesource.tabris.android.internal.nativeobject.alertdialog

import android.content.DialogInterface
import androidx.appcompat.app.AlertDialog
import com.eclipsesource.tabris.android.ActivityScope
import com.eclipsesource.tabris.android.Property
import com.eclipsesource.tabris.android.internal.ktx.getStringOrNull
import com.eclipsesource.v8.V8Object

/**
 * The labels of the "ok", "cancel" and "neutral" buttons; a button without a label is not shown.
 */
class ButtonsProperty(private val scope: ActivityScope) : Property<TabrisAlertDialog, V8Object>("buttons") {

  /**
   * A null object, or a key missing from it, sets nothing, so a button set earlier stays.
   */
  override fun set(target: TabrisAlertDialog, value: V8Object?) {
    mapOf(
      "ok" to AlertDialog.BUTTON_POSITIVE,
      "cancel" to AlertDialog.BUTTON_NEGATIVE,
      "neutral" to AlertDialog.BUTTON_NEUTRAL
    ).forEach { (button, buttonId) ->
      value?.getStringOrNull(button)?.let { target.setButton(buttonId, it, ClickListener(scope, target, button)) }
    }
  }

  /**
   * The dialog closes after the click and tells JS which button closed it.
   */
  class ClickListener(
    private val scope: ActivityScope,
    private val dialog: TabrisAlertDialog,
    private val button: String
  ) : DialogInterface.OnClickListener {

    override fun onClick(dialogInterface: DialogInterface, which: Int) {
      // Sends "close" with the key as its "button" value, for example "cancel" for the negative
      // button.
      scope.remoteObject(dialog)?.notify("close", "button", button)
    }

  }

}
