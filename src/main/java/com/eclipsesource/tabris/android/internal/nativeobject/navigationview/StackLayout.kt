/*
 * Holds the pages as stacked children, all measured and laid out at the full size of the layout. A
 * page passed to removePage is marked in removedPages while it may still slide out. onViewRemoved
 * clears that mark, and any running animation, whenever a child really leaves. The alive pages,
 * their count and the top page are all derived from the children minus that set, and the listener
 * hears of each add and each pending removal.
 */
package com.eclipsesource.tabris.android.internal.nativeobject.navigationview

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import androidx.core.view.children
import com.eclipsesource.tabris.android.ActivityScope
import com.eclipsesource.tabris.android.internal.nativeobject.page.Page

/**
 * The pages of a NavigationView, each filling it, the last on top. A page being removed stays on
 * top until its transition has ended; it is no longer "alive". Removed pages are always above the
 * alive ones, so that index i of the alive pages is child i.
 */
class StackLayout(context: Context, attrs: AttributeSet?) : ViewGroup(context, attrs) {

  interface StackChangedListener {
    fun pageAdded(page: Page)
    fun pageToBeRemoved(page: Page)
  }

  var pageTransitionAnimated = true

  private var scope: ActivityScope? = null
  private var stackChangedListener: StackChangedListener? = null
  private val removedPages = mutableSetOf<View>()

  private val alivePages: List<Page>
    get() = children.filter { it !in removedPages }.filterIsInstance<Page>().toList()

  /**
   * This may be a removed page that is still sliding out; aliveTopPage skips those.
   */
  val topPage: Page?
    get() = children.lastOrNull() as? Page

  val aliveTopPage: Page?
    get() = alivePages.lastOrNull()

  val alivePagesCount: Int
    get() = alivePages.size

  fun setScope(scope: ActivityScope) {
    this.scope = scope
  }

  fun setStackChangedListener(listener: StackChangedListener) {
    stackChangedListener = listener
  }

  fun isAliveTopPage(page: Page) = aliveTopPage == page

  /**
   * indexOf gives -1 for a page that is not alive, so getOrNull(-2) returns null, as it does for
   * the bottom page.
   */
  fun getPreviousAlivePage(page: Page): Page? = alivePages.let { it.getOrNull(it.indexOf(page) - 1) }

  fun addPage(page: Page) {
    addPage(page, alivePagesCount)
  }

  /**
   * Ends the transitions of removed pages first. The listener hears of the page that is on top
   * afterwards.
   */
  fun addPage(page: Page, index: Int) {
    // The set is copied with toList because each removeView calls onViewRemoved, which takes the
    // page out of the set being iterated. Clearing the pending pages also makes index count alive
    // pages only.
    removedPages.toList().forEach { removeView(it) }
    (page.parent as? ViewGroup)?.removeView(page)
    addView(page, index)
    page.translationX = 0f
    // Only a page that lands on top slides in from the right edge, over TRANSITION_DURATION ms; a
    // page inserted lower appears at once.
    if (pageTransitionAnimated && page == aliveTopPage) {
      page.translationX = width.toFloat()
      page.animate().translationX(0f).duration = TRANSITION_DURATION
    }
    stackChangedListener?.pageAdded(aliveTopPage ?: page)
  }

  /**
   * The top page slides out when transitions are animated; any other page leaves at once.
   */
  fun removePage(page: Page) {
    // This is decided before the page is marked removed, because marking it would make
    // isAliveTopPage false.
    val animated = pageTransitionAnimated && isAliveTopPage(page)
    removedPages.add(page)
    stackChangedListener?.pageToBeRemoved(page)
    if (animated) {
      page.animate().translationX(width.toFloat()).setDuration(TRANSITION_DURATION).withEndAction { removeView(page) }
    } else {
      removeView(page)
    }
  }

  override fun onViewRemoved(child: View) {
    super.onViewRemoved(child)
    // This runs on every removal path, so a page dropped by addPage or by the end action is always
    // unmarked and its animation stopped.
    child.animate().cancel()
    removedPages.remove(child)
  }

  override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
    super.onMeasure(widthMeasureSpec, heightMeasureSpec)
    val width = MeasureSpec.makeMeasureSpec(measuredWidth, MeasureSpec.EXACTLY)
    val height = MeasureSpec.makeMeasureSpec(measuredHeight, MeasureSpec.EXACTLY)
    children.forEach { it.measure(width, height) }
  }

  override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
    children.forEach { it.layout(0, 0, width, height) }
  }

  override fun setEnabled(enabled: Boolean) {
    super.setEnabled(enabled)
    children.forEach { it.isEnabled = enabled }
  }

  private companion object {
    const val TRANSITION_DURATION = 250L
  }

}
