/*
 * Registers the "tabris.ProgressBar" type: create builds a ProgressBar on the scope's activity,
 * and the property list adds minimum, maximum, selection and tintColor to the inherited view
 * properties, each bound to its setter object.
 */
package com.eclipsesource.tabris.android.internal.nativeobject.progressbar

import com.eclipsesource.tabris.android.ActivityScope
import com.eclipsesource.tabris.android.IntProperty
import com.eclipsesource.tabris.android.Property
import com.eclipsesource.tabris.android.V8ArrayProperty
import com.eclipsesource.tabris.android.internal.nativeobject.view.ViewHandler
import com.eclipsesource.v8.V8Object

class ProgressBarHandler(private val scope: ActivityScope) : ViewHandler<ProgressBar>(scope) {

  override val type = "tabris.ProgressBar"

  /**
   * Built on first access and reused afterwards; the inherited view properties come first and the
   * four progress bar entries follow them.
   */
  override val properties: List<Property<*, *>> by lazy {
    super.properties + listOf(
      IntProperty<ProgressBar>("minimum", MinimumPropertySetter),
      IntProperty<ProgressBar>("maximum", MaximumPropertySetter),
      IntProperty<ProgressBar>("selection", SelectionPropertySetter),
      V8ArrayProperty<ProgressBar>("tintColor", TintColorPropertySetter)
    )
  }

  /**
   * The initial properties are not read here; only the scope's activity is needed to build the
   * view.
   */
  override fun create(id: String, properties: V8Object) = ProgressBar(scope.activity)

}
