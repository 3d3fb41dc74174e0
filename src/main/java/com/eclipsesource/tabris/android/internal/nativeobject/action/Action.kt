/*
 * Keeps title, image and placement, and once attachToMenu has added a menu item, mirrors later
 * title and image changes onto it. Only DEFAULT actions may show as toolbar buttons, when room
 * allows; OVERFLOW and NAVIGATION items are added as never shown. A click selects the action.
 */
package com.eclipsesource.tabris.android.internal.nativeobject.action

import android.view.MenuItem
import com.eclipsesource.tabris.android.ActivityScope
import com.eclipsesource.tabris.android.internal.image.Image
import com.eclipsesource.tabris.android.internal.nativeobject.navigationview.TabrisToolbar

/**
 * An entry of a NavigationView's toolbar: an action button, an overflow menu entry or the
 * navigation icon. Tapping it sends "select".
 */
class Action(private val scope: ActivityScope) {

  enum class Placement { DEFAULT, OVERFLOW, NAVIGATION }

  var placement = Placement.DEFAULT
  var title: String? = null
    set(value) {
      field = value
      menuItem?.title = value
    }
  var image: Image? = null
    set(value) {
      field = value
      menuItem?.let { loadIcon(it) }
    }

  private var menuItem: MenuItem? = null

  /**
   * Each call adds another menu item, and later changes then reach only the newest one.
   */
  fun attachToMenu(toolbar: TabrisToolbar) {
    menuItem = toolbar.menu.add(title).apply {
      val inToolbar = placement == Placement.DEFAULT
      setShowAsAction(if (inToolbar) MenuItem.SHOW_AS_ACTION_IF_ROOM else MenuItem.SHOW_AS_ACTION_NEVER)
      setOnMenuItemClickListener { select(); true }
      loadIcon(this)
    }
  }

  fun select() {
    scope.remoteObject(this)?.notify("select")
  }

  private fun loadIcon(item: MenuItem) {
    scope.imageLoader.load(image) { item.icon = it }
  }

}
