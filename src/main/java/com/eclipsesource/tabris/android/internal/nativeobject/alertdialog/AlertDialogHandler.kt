/*
 * Drives TabrisAlertDialog from JS: title, message, buttons and textInputs are set as properties,
 * "open" shows it, and "close" or destruction dismisses it.
 */
package com.eclipsesource.tabris.android.internal.nativeobject.alertdialog

import com.eclipsesource.tabris.android.ActivityScope
import com.eclipsesource.tabris.android.ObjectHandler
import com.eclipsesource.tabris.android.Property
import com.eclipsesource.tabris.android.V8ArrayProperty
import com.eclipsesource.v8.V8Object

class AlertDialogHandler(private val scope: ActivityScope) : ObjectHandler<TabrisAlertDialog> {

  override val type = "tabris.AlertDialog"

  override val properties: List<Property<*, *>> by lazy {
    listOf(TitleProperty, MessageProperty, ButtonsProperty(scope), V8ArrayProperty("textInputs", TextInputsPropertyLambda))
  }

  override fun create(id: String, properties: V8Object) = TabrisAlertDialog(scope)

  /**
   * Unknown methods give null, and "open" turns show's result into Unit, so ProtocolHandler.call
   * hands null back for every method.
   */
  override fun call(nativeObject: TabrisAlertDialog, method: String, properties: V8Object): Unit? =
    when (method) {
      "open" -> nativeObject.show().let { }
      "close" -> nativeObject.dismiss()
      else -> null
    }

  override fun destroy(nativeObject: TabrisAlertDialog) {
    nativeObject.dismiss()
  }

}
