/*
 * Applies a "children" id array to a NavigationView. Each id is resolved to a native object
 * through the scope's object registry. Actions rebuild the toolbar menu and pick the navigation
 * action. Pages are matched against the view's page stack by position, and any pages left above
 * the new list are removed.
 */
package com.eclipsesource.tabris.android.internal.nativeobject.navigationview

import androidx.core.view.get
import com.eclipsesource.tabris.android.ActivityScope
import com.eclipsesource.tabris.android.V8ArrayProperty
import com.eclipsesource.tabris.android.getSafe
import com.eclipsesource.tabris.android.internal.ktx.asSequence
import com.eclipsesource.tabris.android.internal.nativeobject.action.Action
import com.eclipsesource.tabris.android.internal.nativeobject.page.Page
import com.eclipsesource.v8.V8Array

class ChildrenProperty(val scope: ActivityScope) : V8ArrayProperty<NavigationView>("children") {

  /**
   * A null array gives empty sequences, which clears the menu, sets navigationAction to null and
   * removes every alive page. Ids missing from the registry map to null, and both type filters
   * drop them. Because children is a lazy sequence, the registry lookup runs again on each pass
   * over it.
   */
  override fun set(navigationView: NavigationView, childrenIds: V8Array?) {
    val children = childrenIds?.asSequence<String>()
        ?.map { scope.objectRegistry.registryById.getSafe(it)?.nativeObject }
    val actions = children?.mapNotNull { it as? Action } ?: sequenceOf()
    handleActions(navigationView, actions)
    val pages = children?.mapNotNull { it as? Page } ?: sequenceOf()
    handlePages(navigationView, pages)
  }

  /**
   * The menu is cleared first so repeated sets do not pile up items. Only the first NAVIGATION
   * action is used; later ones are ignored, and if there is none the navigation action is reset to
   * null.
   */
  private fun handleActions(navigationView: NavigationView, actions: Sequence<Action>) {
    navigationView.toolbar.menu.clear()
    actions
        .filter { it.placement == Action.Placement.DEFAULT || it.placement == Action.Placement.OVERFLOW }
        .forEach { it.attachToMenu(navigationView.toolbar) }
    navigationView.navigationAction = actions
        .filter { it.placement == Action.Placement.NAVIGATION }
        .firstOrNull()
  }

  private fun handlePages(navigationView: NavigationView, pages: Sequence<Page>) {
    val stack = navigationView.stack
    // For example, with stack [A, B] and pages [A, C], index 0 matches. At index 1, C differs from
    // B, so C is detached from its old parent and inserted at 1.
    pages.forEachIndexed { index: Int, page: Page ->
      when {
        index >= stack.alivePagesCount -> stack.addPage(page)
        stack[index] != page -> {
          removeFromParent(page)
          stack.addPage(page, index)
        }
      }
    }
    // remove pages beyond the new children from the top of the stack
    for (i in stack.alivePagesCount - 1 downTo pages.count()) {
      // With 4 alive pages and 2 children, this removes index 3 and then index 2, top first.
      stack.removePage(stack[i] as Page)
    }
  }

  private fun removeFromParent(page: Page) {
    // The parent chain is read before removal, because removeView detaches the view and its parent
    // becomes null.
    val previousNavigationView = page.viewGroup.parent?.parent as? NavigationView
    (page.viewGroup.parent as? StackLayout)?.removeView(page.viewGroup)
    // The old navigation view's toolbar then shows its remaining top page.
    previousNavigationView?.let { it.updateToolbar(it.stack.topPage) }
  }

}
