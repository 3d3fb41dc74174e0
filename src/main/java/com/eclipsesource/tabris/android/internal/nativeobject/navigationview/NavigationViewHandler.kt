/*
 * Builds navigation views by inflating a layout resource. The inherited view properties are
 * extended with a ChildrenProperty, merged in through replaceOrAdd, and three flags. Unset flags
 * fall back to drawer action hidden, toolbar shown and page transitions animated.
 */
package com.eclipsesource.tabris.android.internal.nativeobject.navigationview

import android.view.LayoutInflater
import com.eclipsesource.tabris.android.ActivityScope
import com.eclipsesource.tabris.android.BooleanProperty
import com.eclipsesource.tabris.android.Property
import com.eclipsesource.tabris.android.R
import com.eclipsesource.tabris.android.internal.nativeobject.view.ViewHandler
import com.eclipsesource.tabris.android.replaceOrAdd
import com.eclipsesource.v8.V8Object

class NavigationViewHandler(private val scope: ActivityScope) : ViewHandler<NavigationView>(scope) {

  override val type = "tabris.NavigationView"

  override val properties: List<Property<*, *>> by lazy {
    super.properties.replaceOrAdd(ChildrenProperty(scope)) + listOf(
      BooleanProperty<NavigationView>("drawerActionVisible") { drawerActionVisible = it ?: false },
      BooleanProperty<NavigationView>("toolbarVisible") { toolbarVisible = it ?: true },
      BooleanProperty<NavigationView>("pageTransitionAnimated") { pageTransitionAnimated = it ?: true }
    )
  }

  override fun create(id: String, properties: V8Object): NavigationView =
    (LayoutInflater.from(scope.activity).inflate(R.layout.navigation_view, null) as NavigationView).also {
      it.scope = scope
      // The inflated view gets the scope and is registered for activity state changes before it is
      // returned.
      scope.events.addActivityStateListener(it)
    }

}
