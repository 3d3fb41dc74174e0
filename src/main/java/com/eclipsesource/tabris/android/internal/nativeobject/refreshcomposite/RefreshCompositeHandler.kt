/*
 * Registers "tabris.RefreshComposite": create builds a RefreshComposite from the scope, and the
 * property list swaps the inherited children property for one whose container is the inner
 * composite, then appends refreshEnabled and refreshIndicator. The container override returns the
 * same inner composite, so both ways of finding where children go agree.
 */
package com.eclipsesource.tabris.android.internal.nativeobject.refreshcomposite

import android.view.View
import com.eclipsesource.tabris.android.ActivityScope
import com.eclipsesource.tabris.android.BooleanProperty
import com.eclipsesource.tabris.android.Property
import com.eclipsesource.tabris.android.internal.nativeobject.composite.CompositeHandler
import com.eclipsesource.tabris.android.internal.nativeobject.view.ChildrenProperty
import com.eclipsesource.tabris.android.replaceOrAdd
import com.eclipsesource.v8.V8Object

/**
 * The children go into the inner composite, below the spinner.
 */
class RefreshCompositeHandler(private val scope: ActivityScope) : CompositeHandler<RefreshComposite>(scope) {

  override val type = "tabris.RefreshComposite"

  override val properties: List<Property<*, *>> by lazy {
    // replaceOrAdd is given an anonymous ChildrenProperty; its cast throws ClassCastException if
    // it is ever applied to a view other than a RefreshComposite.
    super.properties.replaceOrAdd(object : ChildrenProperty(scope) {
      override fun container(view: View) = (view as RefreshComposite).composite
    }) + listOf(
      BooleanProperty<RefreshComposite>("refreshEnabled", RefreshEnabledPropertySetter),
      BooleanProperty<RefreshComposite>("refreshIndicator", RefreshIndicatorPropertySetter)
    )
  }

  override fun create(id: String, properties: V8Object) = RefreshComposite(scope)

  override fun container(view: RefreshComposite) = view.composite

}
