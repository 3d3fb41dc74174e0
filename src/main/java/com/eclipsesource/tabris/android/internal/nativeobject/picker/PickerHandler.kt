/*
 * Creates native pickers for tabris.Picker by inflating the layout for the requested style, wiring
 * selection events and an empty string adapter, and exposing picker properties on top of the view
 * defaults.
 */
package com.eclipsesource.tabris.android.internal.nativeobject.picker

import android.widget.ArrayAdapter
import com.eclipsesource.tabris.android.ActivityScope
import com.eclipsesource.tabris.android.Property
import com.eclipsesource.tabris.android.internal.ktx.getStringOrNull
import com.eclipsesource.tabris.android.internal.nativeobject.view.ViewHandler
import com.eclipsesource.tabris.android.replaceOrAdd
import com.eclipsesource.v8.V8Object

class PickerHandler(private val scope: ActivityScope) : ViewHandler<PickerLayout>(scope) {

  override val type = "tabris.Picker"
  /**
   * Style must arrive at creation because it selects which layout is inflated.
   */
  override val createProperties = listOf("style")

  /**
   * BackgroundProperty takes the place of any inherited background property instead of being
   * listed twice.
   */
  override val properties: List<Property<*, *>> by lazy { super.properties.replaceOrAdd(BackgroundProperty) + listOf(BorderColorProperty(scope), FloatMessageProperty, FontProperty(scope), ItemsProperty, MessageProperty, SelectionIndexProperty, TextColorProperty) }

  override fun create(id: String, properties: V8Object): PickerLayout {
    // A missing or unknown style, such as "filled", falls back to OUTLINE.
    val style = PickerLayout.Style.find(properties.getStringOrNull("style")) ?: PickerLayout.Style.OUTLINE
    return (scope.activity.layoutInflater.inflate(style.layoutResId, null) as PickerLayout).apply {
      // style is lateinit, so it is assigned here before any property update reads it.
      this.style = style
      this.picker.onItemClickListener = SelectionListener(scope, this)
      this.picker.setAdapter(ArrayAdapter<String>(scope.context, android.R.layout.simple_list_item_1))
    }
  }

}
