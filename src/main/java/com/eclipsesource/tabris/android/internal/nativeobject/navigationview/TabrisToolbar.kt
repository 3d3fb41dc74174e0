/*
 * A toolbar that adds an image view for the title image at the start, centred vertically. It keeps
 * the last title color it was given so callers can read it back; that color starts as the theme's
 * primary text color. A navigation Action replaces the navigation icon with its image, which is
 * loaded asynchronously through the scope's image loader.
 */
package com.eclipsesource.tabris.android.internal.nativeobject.navigationview

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.ImageView
import androidx.appcompat.widget.Toolbar
import com.eclipsesource.tabris.android.ActivityScope
import com.eclipsesource.tabris.android.R
import com.eclipsesource.tabris.android.internal.nativeobject.action.Action
import com.eclipsesource.tabris.android.internal.toolkit.util.ThemeUtil

/**
 * The toolbar of a NavigationView: the top page's image and title, the actions and the navigation
 * icon, which a navigation Action may take over.
 */
class TabrisToolbar(context: Context, attrs: AttributeSet?) : Toolbar(context, attrs) {

  private var scope: ActivityScope? = null

  val titleImageView = ImageView(context).also {
    addView(it, LayoutParams(WRAP_CONTENT, WRAP_CONTENT, Gravity.START or Gravity.CENTER_VERTICAL))
  }

  private var currentTitleColor = ThemeUtil.getColorValue(context, android.R.attr.textColorPrimary)

  val titleColor: Int
    get() = currentTitleColor

  init {
    setTitleTextAppearance(context, R.style.Tabris_Toolbar_TextAppearance_Title)
    setTitleColor(titleColor)
  }

  fun setScope(scope: ActivityScope) {
    this.scope = scope
  }

  fun setTitleColor(color: Int) {
    currentTitleColor = color
    setTitleTextColor(color)
  }

  /**
   * The action's image becomes the navigation icon and its title the icon's description; a tap
   * selects the action.
   */
  fun setNavigationAction(action: Action?) {
    // A null action leaves the current icon and click listener in place.
    action ?: return
    // The old icon is cleared at once, so nothing stale shows while the image loads. Without a
    // scope, the icon stays empty.
    navigationIcon = null
    navigationContentDescription = action.title
    setNavigationOnClickListener { action.select() }
    scope?.imageLoader?.load(action.image) { navigationIcon = it }
  }

}
