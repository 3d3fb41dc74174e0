/*
 * Creates plain Composites for "tabris.Composite" and is the base for handlers of views that hold
 * JS children. It destroys those children through the bridge before the view itself.
 */
package com.eclipsesource.tabris.android.internal.nativeobject.composite

import android.view.View
import android.view.ViewGroup
import com.eclipsesource.tabris.android.ActivityScope
import com.eclipsesource.tabris.android.internal.ktx.childrenReversed
import com.eclipsesource.tabris.android.internal.nativeobject.view.ViewHandler
import com.eclipsesource.v8.V8Object

open class CompositeHandler<T : View>(private val scope: ActivityScope) : ViewHandler<T>(scope) {

  override val type = "tabris.Composite"

  /**
   * Subclasses with another T override create; the cast is unchecked.
   */
  @Suppress("UNCHECKED_CAST")
  override fun create(id: String, properties: V8Object): T = Composite(scope) as T

  /**
   * The children are destroyed first, last child first.
   */
  override fun destroy(view: T) {
    container(view)?.childrenReversed()?.forEach { scope.bridge.destroy(it) }
    super.destroy(view)
  }

  /**
   * Overridable, so a subclass can name the group that holds the children. Null skips destroying
   * them.
   */
  protected open fun container(view: T): ViewGroup? = view as? ViewGroup

}
