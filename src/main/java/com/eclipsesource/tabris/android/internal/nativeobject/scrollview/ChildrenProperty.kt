/*
 * Points the inherited children handling at the Composite inside either scroll view, so children
 * never become direct children of the scroll view; any other view gives a null container.
 */
package com.eclipsesource.tabris.android.internal.nativeobject.scrollview

import android.view.View
import com.eclipsesource.tabris.android.ActivityScope
import com.eclipsesource.tabris.android.internal.nativeobject.view.ChildrenProperty as ViewChildrenProperty

/**
 * The children go into the scroll view's container.
 */
class ChildrenProperty(scope: ActivityScope) : ViewChildrenProperty(scope) {

  override fun container(view: View) = when (view) {
    is TabrisHorizontalScrollView -> view.container
    is TabrisVerticalScrollView -> view.container
    else -> null
  }

}
