/*
 * A DrawerLayout whose openAppDrawer opens the start-edge drawer only when one exists.
 */
package com.eclipsesource.tabris.android

import android.content.Context
import android.view.Gravity
import androidx.core.view.GravityCompat
import androidx.core.view.children
import androidx.drawerlayout.widget.DrawerLayout

/**
 * The activity's content: the JS app's widgets and, when it has one, its app drawer.
 */
class TabrisView(context: Context) : DrawerLayout(context) {

  /**
   * Does nothing when no drawer view sits at the start edge.
   */
  fun openAppDrawer() {
    val start = GravityCompat.getAbsoluteGravity(GravityCompat.START, layoutDirection)
    val hasDrawer = children.any {
      // Both gravities resolve to LEFT or RIGHT for the layout direction, and the mask drops
      // vertical bits. In a left-to-right layout, a child with gravity START or LEFT therefore
      // matches.
      GravityCompat.getAbsoluteGravity((it.layoutParams as LayoutParams).gravity, layoutDirection) and Gravity.HORIZONTAL_GRAVITY_MASK == start
    }
    if (hasDrawer) openDrawer(GravityCompat.START)
  }

}
