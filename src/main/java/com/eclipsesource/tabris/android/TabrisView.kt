package com.eclipsesource.tabris.android

import android.content.Context
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout

/**
 * The activity's content: the JS app's widgets and, when it has one, its app drawer.
 */
class TabrisView(context: Context) : DrawerLayout(context) {

  fun openAppDrawer() {
    openDrawer(GravityCompat.START)
  }

}
