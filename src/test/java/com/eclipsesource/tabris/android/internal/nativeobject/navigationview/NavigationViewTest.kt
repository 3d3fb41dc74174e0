/*
 * Drives the navigation view's toolbar and page stack through scripts that share a prelude; the
 * prelude creates a content view, the navigation view and three pages, and logs backNavigation and
 * topToolbarHeightChanged events. The first test checks that the toolbar shows the top page's
 * title and image, turns actions into menu items and navigation icons, and opens a drawer. The
 * second checks that reordering children reorders the stack, and that removed pages stay until
 * their transition ends. Both tests fetch native objects from the activity's registry by id.
 */
package com.eclipsesource.tabris.android.internal.nativeobject.navigationview

import android.content.res.Configuration
import android.view.Gravity
import android.view.View
import android.widget.ImageButton
import androidx.appcompat.view.menu.MenuItemImpl
import androidx.core.view.children
import androidx.drawerlayout.widget.DrawerLayout
import com.eclipsesource.tabris.android.TabrisActivity
import com.eclipsesource.tabris.android.TestApp
import com.eclipsesource.tabris.android.eval
import com.eclipsesource.tabris.android.idle
import com.eclipsesource.tabris.android.internal.nativeobject.page.Page
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class NavigationViewTest {

  /**
   * Each log entry is the event name followed by e.topToolbarHeight when the event carries one, so
   * a height of 56 logs "topToolbarHeightChanged56".
   */
  private val app = """
    var log = [];
    var content = tabris.create('tabris.ContentView');
    var nav = tabris.create('tabris.NavigationView', {bounds: [0, 0, 300, 400]});
    var p1 = tabris.create('tabris.Page', {title: 'First'});
    var p2 = tabris.create('tabris.Page', {title: 'Second', image: {src: 'android-drawable://ic_navigation_menu'}});
    var p3 = tabris.create('tabris.Page', {title: 'Third'});
    tabris.nativeBridge.set(content, {children: [nav]});
    function on(id, event) { tabris.on(id, event, function(e) { log.push(event + (e && e.topToolbarHeight || '')); }); }
    on(nav, 'backNavigation');
    on(nav, 'topToolbarHeightChanged');
  """

  /**
   * Looks up "$2", the navigation view, which is the second object the prelude creates after the
   * content view.
   */
  private fun TabrisActivity.nav() = scope.objectRegistry.registryById["$2"]!!.nativeObject as NavigationView

  /**
   * The navigation button is the toolbar's first ImageButton child; first() throws when the
   * toolbar shows no navigation icon.
   */
  private fun TabrisToolbar.clickNavigation() = children.filterIsInstance<ImageButton>().first().performClick()

  @Test
  fun toolbarFollowsTheTopPageAndSendsActionAndNavigationEvents() {
    val activity = TestApp.start("""
      $app
      var search = tabris.create('tabris.Action', {title: 'Search'});
      var settings = tabris.create('tabris.Action', {title: 'Settings', placement: 'overflow'});
      var close = tabris.create('tabris.Action', {title: 'Close', placement: 'navigation', image: 'android-drawable://ic_navigation_back'});
      on(search, 'select');
      on(close, 'select');
      tabris.nativeBridge.set(nav, {pageTransitionAnimated: false, children: [p1, p2, search, settings]});
    """)
    // The looper must run before the toolbar reflects the children set in the script.
    idle()
    val toolbar = activity.nav().toolbar
    assertEquals("Second", toolbar.title)
    // The title image loads asynchronously from its drawable URI, so the test polls up to 100
    // times, sleeping 10 ms and running the looper each time.
    repeat(100) { if (toolbar.titleImageView.drawable == null) { Thread.sleep(10); idle(10) } }
    assertNotNull(toolbar.titleImageView.drawable)
    // With p2 on top of p1 the navigation button means back, and the click logs backNavigation.
    toolbar.clickNavigation()
    val items = (0 until toolbar.menu.size()).map { toolbar.menu.getItem(it) as MenuItemImpl }
    // An action with the default placement asks for an action button; an overflow action does not.
    assertEquals(listOf("Search" to true, "Settings" to false), items.map { it.title to it.requestsActionButton() })
    // Performing the Search item logs the first select.
    toolbar.menu.performIdentifierAction(items[0].itemId, 0)

    // With p1 as the only page there is nothing to go back to, so no navigation icon appears until
    // drawerActionVisible is set.
    activity.eval("tabris.nativeBridge.set(nav, {children: [p1, search]})")
    assertEquals("First", toolbar.title)
    assertNull(toolbar.navigationIcon)
    activity.eval("tabris.nativeBridge.set(nav, {drawerActionVisible: true})")
    assertNotNull(toolbar.navigationIcon)
    // No drawer exists yet, and this click adds nothing to the log.
    toolbar.clickNavigation()
    val tabrisView = activity.scope.tabrisView
    // A START-gravity child of the root view, 100 px wide and MATCH_PARENT high (-1), serves as
    // the drawer.
    val drawer = View(activity).also { tabrisView.addView(it, DrawerLayout.LayoutParams(100, -1, Gravity.START)) }
    idle()
    toolbar.clickNavigation()
    // the drawer slides in as the view computes its scroll on each frame
    repeat(50) { idle(20); tabrisView.computeScroll() }
    assertTrue(tabrisView.isDrawerOpen(drawer))
    // An action placed in navigation takes the place of the back button: its title becomes the
    // content description, and a click sends select rather than backNavigation.
    activity.eval("tabris.nativeBridge.set(nav, {children: [p1, p2, close]})")
    assertEquals("Close", toolbar.navigationContentDescription)
    // The action's icon also loads asynchronously, so the test polls for it before clicking.
    repeat(100) { if (toolbar.navigationIcon == null) { Thread.sleep(10); idle(10) } }
    toolbar.clickNavigation()
    activity.eval("tabris.nativeBridge.set(nav, {toolbarVisible: false})")
    assertEquals(View.GONE, toolbar.visibility)
    // The configuration change is what produces the final log entry, a toolbar height of 56.
    activity.onConfigurationChanged(Configuration(activity.resources.configuration))
    assertEquals("""["backNavigation","select","select","topToolbarHeightChanged56"]""", activity.eval("JSON.stringify(log)"))
  }

  @Test
  fun childrenReorderPagesAndRemoveThemFromTheTopWithTransitions() {
    val activity = TestApp.start("""
      $app
      tabris.nativeBridge.set(nav, {children: [p1, p2, p3]});
      tabris.nativeBridge.set(nav, {children: [p3, p1, p2]});
    """)
    // 500 ms lets the transitions from both children updates finish.
    idle(500)
    val nav = activity.nav()
    // The stack follows the last children array in order, and the last child is on top.
    val pages = nav.stack.children.map { (it as Page).title }.toList()
    assertEquals(listOf("Third", "First", "Second"), pages)
    assertEquals("Second", nav.toolbar.title)
    // Removing p1 and p2 keeps their views in the stack during the exit transition.
    // alivePagesCount already counts only p3, and the toolbar already shows Third with no back
    // icon.
    activity.eval("tabris.nativeBridge.set(nav, {children: [p3]})")
    assertEquals(3, nav.stack.childCount)
    assertEquals(1, nav.alivePagesCount)
    assertEquals("Third", nav.toolbar.title)
    assertNull(nav.toolbar.navigationIcon)
    // Once the transition has run, the removed pages leave the stack, and the remaining page
    // counts as the alive top page.
    idle(500)
    assertEquals(1, nav.stack.childCount)
    assertTrue(nav.stack.isAliveTopPage(nav.stack.topPage!!))
    // Destroying the last page empties the stack and clears the toolbar title.
    activity.eval("tabris.nativeBridge.destroy(p3)")
    assertEquals(0, nav.stack.childCount)
    assertNull(nav.toolbar.title)
  }

}
