/*
 * A composite page whose title and image setters pass the new value on to the NavigationView's
 * toolbar, but only while the page is the top alive page of its stack.
 */
package com.eclipsesource.tabris.android.internal.nativeobject.page

import android.graphics.drawable.Drawable
import android.view.ViewGroup
import com.eclipsesource.tabris.android.ActivityScope
import com.eclipsesource.tabris.android.internal.nativeobject.composite.Composite
import com.eclipsesource.tabris.android.internal.nativeobject.navigationview.NavigationView

/**
 * One page of a NavigationView's stack; the toolbar shows the title and image of the top page.
 */
class Page(scope: ActivityScope) : Composite(scope) {

  val viewGroup: ViewGroup
    get() = this

  var title: String? = null
    set(value) {
      field = value
      updateToolbar()
    }
  var image: Drawable? = null
    set(value) {
      field = value
      updateToolbar()
    }

  /**
   * The stack is the page's parent and the NavigationView is its grandparent. A page that is not
   * attached that way, or is not on top, changes nothing.
   */
  private fun updateToolbar() {
    (parent?.parent as? NavigationView)?.takeIf { it.stack.aliveTopPage == this }?.updateToolbar(this)
  }

}
