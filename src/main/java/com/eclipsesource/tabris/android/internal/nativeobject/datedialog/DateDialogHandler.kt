/*
 * Creates DateDialogs for "tabris.DateDialog", passes the date and its limits through as epoch
 * milliseconds and forwards the open and close calls.
 */
package com.eclipsesource.tabris.android.internal.nativeobject.datedialog

import com.eclipsesource.tabris.android.ActivityScope
import com.eclipsesource.tabris.android.CallbackProperty
import com.eclipsesource.tabris.android.ObjectHandler
import com.eclipsesource.tabris.android.Property
import com.eclipsesource.v8.V8Object

class DateDialogHandler(private val scope: ActivityScope) : ObjectHandler<DateDialog> {

  override val type = "tabris.DateDialog"

  /**
   * Each setter receives its value unchanged, including null.
   */
  override val properties: List<Property<*, *>> = listOf(
    DateProperty("date") { date = it },
    DateProperty("minDate") { minDate = it },
    DateProperty("maxDate") { maxDate = it }
  )

  override fun create(id: String, properties: V8Object) = DateDialog(scope)

  /**
   * Returns Unit for the two known methods and null for any other name.
   */
  override fun call(nativeObject: DateDialog, method: String, properties: V8Object): Unit? =
    when (method) {
      "open" -> nativeObject.open()
      "close" -> nativeObject.close()
      else -> null
    }

  /**
   * Destroying only closes the dialog.
   */
  override fun destroy(nativeObject: DateDialog) {
    nativeObject.close()
  }

  /**
   * A date in milliseconds since the epoch.
   */
  private class DateProperty(name: String, setter: DateDialog.(Long?) -> Unit) : CallbackProperty<DateDialog, Long>(name, setter)

}
