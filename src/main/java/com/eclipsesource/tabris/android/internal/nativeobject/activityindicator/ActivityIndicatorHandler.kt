/*
 * Adds tintColor, applied through TintColorSetter, to the common view properties and creates the
 * indicator on the scope's activity.
 */
package com.eclipsesource.tabris.android.internal.nativeobject.activityindicator

import com.eclipsesource.tabris.android.ActivityScope
import com.eclipsesource.tabris.android.Property
import com.eclipsesource.tabris.android.V8ArrayProperty
import com.eclipsesource.tabris.android.internal.nativeobject.view.ViewHandler
import com.eclipsesource.v8.V8Object

class ActivityIndicatorHandler(private val scope: ActivityScope) : ViewHandler<ActivityIndicator>(scope) {

  override val type = "tabris.ActivityIndicator"

  /**
   * tintColor comes after the inherited entries, so ProtocolHandler applies it after them.
   */
  override val properties: List<Property<*, *>> by lazy {
    super.properties + V8ArrayProperty<ActivityIndicator>("tintColor", TintColorSetter)
  }

  override fun create(id: String, properties: V8Object) = ActivityIndicator(scope.activity)

}
