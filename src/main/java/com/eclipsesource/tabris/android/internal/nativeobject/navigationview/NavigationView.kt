/*
 * A LinearLayout that pairs a TabrisToolbar with a StackLayout of pages, both looked up by id in
 * onFinishInflate. A stack listener updates the toolbar's title, image and navigation icon
 * whenever pages are added or about to be removed. A navigation action, if set, takes over the
 * navigation button. Otherwise the button shows back when more than one page is alive, which sends
 * "backNavigation" when clicked, or a menu icon that opens the app drawer. When the configuration
 * changes, the toolbar height is read again from the theme and reported in dip.
 */
package com.eclipsesource.tabris.android.internal.nativeobject.navigationview

import android.content.Context
import android.content.Intent
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import com.eclipsesource.tabris.android.ActivityScope
import com.eclipsesource.tabris.android.ActivityState
import com.eclipsesource.tabris.android.Events
import com.eclipsesource.tabris.android.R
import com.eclipsesource.tabris.android.internal.ktx.toDip
import com.eclipsesource.tabris.android.internal.ktx.unconstrainHeightSpec
import com.eclipsesource.tabris.android.internal.ktx.unconstrainWidthSpec
import com.eclipsesource.tabris.android.internal.nativeobject.action.Action
import com.eclipsesource.tabris.android.internal.nativeobject.page.Page
import com.eclipsesource.tabris.android.internal.toolkit.util.ThemeUtil

open class NavigationView(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs),
    Events.ActivityStateListener {

    /**
     * Both lateinit fields are assigned in onFinishInflate, so any property setter that touches
     * them before inflation throws.
     */
    lateinit var stack: StackLayout
    lateinit var toolbar: TabrisToolbar

    /**
     * The whole toolbar is refreshed because the choice of navigation icon depends on this flag.
     */
    var drawerActionVisible: Boolean = false
        set(value) {
            field = value
            updateToolbar(stack.topPage)
        }

    /**
     * A non-null action replaces the default back and menu icon logic.
     */
    var navigationAction: Action? = null
        set(action) {
            field = action
            updateToolbarNavigationIcon()
        }

    val alivePagesCount get() = stack.alivePagesCount
    var toolbarVisible: Boolean
        get() = toolbar.visibility == View.VISIBLE
        set(value) {
            toolbar.visibility = if (value) View.VISIBLE else View.GONE
        }
    var pageTransitionAnimated: Boolean
        get() = stack.pageTransitionAnimated
        set(value) {
            stack.pageTransitionAnimated = value
        }

    /**
     * A new scope is passed to the stack and the toolbar only when it is non-null.
     */
    var scope: ActivityScope? = null
        set(value) {
            field = value
            value?.let { stack.setScope(it);toolbar.setScope(it) }
        }

    override fun onFinishInflate() {
        super.onFinishInflate()
        toolbar = findViewById<TabrisToolbar>(R.id.navigation_view_toolbar)
            .apply {
                setNavigationOnClickListener(NavigationClickListener(this@NavigationView))
            }
        stack = findViewById<StackLayout>(R.id.navigation_view_stack)
            .apply { setStackChangedListener(NavigationViewStackChangedListener(this@NavigationView)) }
    }

    public override fun onMeasure(widthSpec: Int, heightSpec: Int) {
        super.onMeasure(unconstrainWidthSpec(widthSpec), unconstrainHeightSpec(heightSpec))
    }

    override fun activityStateChanged(activityState: ActivityState, intent: Intent?) {
        // Only CONFIGURATION is handled. The actionBarSize theme attribute is resolved again, so
        // its height can follow configuration changes such as rotation.
        if (activityState == ActivityState.CONFIGURATION) {
            val toolbarActionSizeAttr = android.R.attr.actionBarSize
            val toolbarActionSizeResId = ThemeUtil.getAttrResId(context, toolbarActionSizeAttr)
            // This value is in pixels. It is converted to dip only for the notification.
            val toolbarActionSizePx = context.resources.getDimensionPixelOffset(toolbarActionSizeResId)
            toolbar.minimumHeight = toolbarActionSizePx
            toolbar.layoutParams.height = toolbarActionSizePx
            toolbar.setTitleTextAppearance(context, R.style.Tabris_Toolbar_TextAppearance_Title)
            // The stored title color is applied again after setTitleTextAppearance, which sets the
            // text color from the style.
            toolbar.setTitleColor(toolbar.titleColor)
            scope?.remoteObject(this)?.notify("topToolbarHeightChanged", "topToolbarHeight", toolbarActionSizePx.toDip(this))
        }
    }

    class NavigationViewStackChangedListener(private val navigationView: NavigationView) : StackLayout.StackChangedListener {

        override fun pageAdded(page: Page) {
            navigationView.updateToolbar(page)
        }

        override fun pageToBeRemoved(page: Page) {
            // If the removed page is the alive top page, the toolbar shows the page beneath it;
            // otherwise the current alive top page stays.
            if (navigationView.stack.isAliveTopPage(page)) {
                navigationView.updateToolbar(navigationView.stack.getPreviousAlivePage(page))
            } else {
                navigationView.updateToolbar(navigationView.stack.aliveTopPage)
            }
        }

    }

    class NavigationClickListener(private val navigationView: NavigationView) : View.OnClickListener {

        override fun onClick(view: View) {
            // If more than one page is alive, the click reports back navigation. With a single
            // page and the drawer action visible, it opens the drawer. Otherwise it does nothing.
            if (navigationView.alivePagesCount > 1) {
                navigationView.scope?.remoteObject(navigationView)?.notify("backNavigation")
            } else if (navigationView.drawerActionVisible) {
                navigationView.scope?.tabrisView?.openAppDrawer()
            }
        }

    }

    /**
     * A null page clears both the title and the image.
     */
    open fun updateToolbar(page: Page?) {
        toolbar.setTitle(page?.title)
        toolbar.titleImageView.setImageDrawable(page?.image)
        updateToolbarNavigationIcon()
    }

    private fun updateToolbarNavigationIcon() {
        // Without a navigation action, the default click listener and content description are
        // restored. The icon is the back icon when more than one page is alive, else the menu icon
        // when drawerActionVisible is true, else no icon.
        if (navigationAction == null) {
            toolbar.setNavigationAction(null)
            toolbar.setNavigationOnClickListener(NavigationClickListener(this))
            toolbar.setNavigationContentDescription(null)
            if (stack.alivePagesCount > 1) {
                toolbar.setNavigationIcon(ThemeUtil.getAttrResId(context, R.attr.mainToolbarBackNavigationIcon))
            } else if (drawerActionVisible) {
                toolbar.setNavigationIcon(ThemeUtil.getAttrResId(context, R.attr.mainToolbarMenuNavigationIcon))
            } else {
                toolbar.setNavigationIcon(null)
            }
        } else {
            toolbar.setNavigationAction(navigationAction)
        }
    }

    /**
     * The enabled state is passed on to the stack and the toolbar.
     */
    override fun setEnabled(enabled: Boolean) {
        super.setEnabled(enabled)
        stack.isEnabled = enabled
        toolbar.isEnabled = enabled
    }

}
