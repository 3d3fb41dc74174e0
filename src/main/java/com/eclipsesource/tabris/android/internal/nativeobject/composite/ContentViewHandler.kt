/*
 * Creates the ContentView's Composite and puts it straight into the TabrisView.
 */
package com.eclipsesource.tabris.android.internal.nativeobject.composite

import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import androidx.drawerlayout.widget.DrawerLayout
import com.eclipsesource.tabris.android.ActivityScope
import com.eclipsesource.tabris.android.Property
import com.eclipsesource.v8.V8Object

/**
 * The Composite the JS app's widgets go into. It fills the activity's TabrisView, so it takes no
 * bounds.
 */
class ContentViewHandler(private val scope: ActivityScope) : CompositeHandler<Composite>(scope) {

  override val type = "tabris.ContentView"

  /**
   * Without "bounds", the view keeps the full-size params it gets below.
   */
  override val properties: List<Property<*, *>> by lazy { super.properties.filter { it.name != "bounds" } }

  override fun create(id: String, properties: V8Object) = Composite(scope).also {
    // Index 0 draws it beneath the TabrisView's other children.
    scope.tabrisView.addView(it, 0, DrawerLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT))
  }

}
