/*
 * Registers "tabris.TextView": builds TabrisTextView instances and adds text properties to the
 * base view properties, each delegating to a shared setter object.
 */
package com.eclipsesource.tabris.android.internal.nativeobject.textview

import android.widget.TextView
import com.eclipsesource.tabris.android.ActivityScope
import com.eclipsesource.tabris.android.BooleanProperty
import com.eclipsesource.tabris.android.CallbackProperty
import com.eclipsesource.tabris.android.IntProperty
import com.eclipsesource.tabris.android.Property
import com.eclipsesource.tabris.android.StringProperty
import com.eclipsesource.tabris.android.V8ArrayProperty
import com.eclipsesource.tabris.android.internal.nativeobject.view.ViewHandler
import com.eclipsesource.v8.V8Object

class TextViewHandler(private val scope: ActivityScope) : ViewHandler<TabrisTextView>(scope) {

  /**
   * The name JS passes to create.
   */
  override val type = "tabris.TextView"

  override val properties: List<Property<*, *>> by lazy {
    // Base properties come first; each entry pairs a JS name with its setter, typed to
    // TabrisTextView only where a TabrisTextView method is needed.
    super.properties + listOf(
      StringProperty<TabrisTextView>("text") { setTextWithMarkup(it) },
      BooleanProperty<TextView>("markupEnabled", MarkupEnabledPropertySetter),
      CallbackProperty<TextView, V8Object>("font", FontPropertySetter(scope)),
      V8ArrayProperty<TextView>("textColor", TextColorPropertySetter),
      object : CallbackProperty<TextView, Float>("lineSpacing", LineSpacingPropertySetter) {},
      IntProperty<TextView>("maxLines", MaxLinesPropertySetter),
      BooleanProperty<TextView>("selectable", SelectablePropertySetter),
      BooleanProperty<TextView>("includeFontPadding", IncludeFontPaddingPropertySetter)
    )
  }

  /**
   * Neither id nor properties is read here; every TextView gets the handler's scope.
   */
  override fun create(id: String, properties: V8Object) = TabrisTextView(scope)

}
