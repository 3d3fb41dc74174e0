/*
 * Binds the "tabris.ActionSheet" type to native ActionSheet dialogs: create builds one from the
 * activity scope while ignoring the passed properties, and destroy dismisses it.
 */
package com.eclipsesource.tabris.android.internal.nativeobject.actionsheet

import com.eclipsesource.tabris.android.ActivityScope
import com.eclipsesource.tabris.android.ObjectHandler
import com.eclipsesource.tabris.android.Property
import com.eclipsesource.v8.V8Object

open class ActionSheetHandler(private val scope: ActivityScope) :
  ObjectHandler<ActionSheet> {

  override val type: String = "tabris.ActionSheet"
  override val properties: List<Property<*, *>> by lazy {
    listOf(ActionsProperty(scope), MessageProperty, TitleProperty)
  }

  override fun create(id: String, properties: V8Object): ActionSheet {
    return ActionSheet(scope)
  }

  /**
   * Shows the sheet as a fragment tagged "ActionSheet" or dismisses it; any other method name
   * yields null instead of Unit.
   */
  override fun call(actionSheet: ActionSheet, method: String, properties: V8Object): Unit? {
    return when (method) {
      "open" -> actionSheet.show(scope.activity.supportFragmentManager, "ActionSheet")
      "close" -> actionSheet.dismiss()
      else -> null
    }
  }

  override fun destroy(actionSheet: ActionSheet) {
    actionSheet.dismiss()
  }

}
