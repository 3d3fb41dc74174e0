/*
 * Syncs a container's children to an ordered list of object ids.
 */
package com.eclipsesource.tabris.android.internal.nativeobject.view

import android.view.View
import android.view.ViewGroup
import com.eclipsesource.tabris.android.ActivityScope
import com.eclipsesource.tabris.android.V8ArrayProperty
import com.eclipsesource.tabris.android.getSafe
import com.eclipsesource.tabris.android.internal.ktx.asSequence
import com.eclipsesource.tabris.android.internal.ktx.childrenReversed
import com.eclipsesource.v8.V8Array

/**
 * The ids of the widgets a container holds, in order. Widgets left out leave the container.
 */
open class ChildrenProperty(private val scope: ActivityScope) : V8ArrayProperty<View>("children") {

  /**
   * Open so a widget can name an inner group; a view that is not a group gets null, which makes
   * set do nothing.
   */
  open fun container(view: View): ViewGroup? = view as? ViewGroup

  override fun set(target: View, value: V8Array?) {
    val container = container(target) ?: return
    // Unknown ids and objects that are not views are dropped; a null array empties the container.
    val children = value?.asSequence<String>()
      ?.mapNotNull { scope.objectRegistry.registryById.getSafe(it)?.nativeObject as? View }
      ?.toList() ?: emptyList()
    container.childrenReversed().filter { it !in children }.forEach { container.removeView(it) }
    // Example: [A, B, C] set to [C, A] removes B, then moves C to index 0; A already sits at index
    // 1.
    children.forEachIndexed { index, child ->
      if (container.indexOfChild(child) != index) {
        (child.parent as? ViewGroup)?.removeView(child)
        container.addView(child, index)
      }
    }
  }

}
