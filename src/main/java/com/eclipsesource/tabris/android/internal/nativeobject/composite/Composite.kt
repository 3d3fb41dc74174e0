/*
 * Layout takes two passes. onMeasure sizes each child and finds how far the children reach, and
 * onLayout places them at those same offsets. The layout params overrides keep every child's
 * params a MarginLayoutParams, because both passes cast to that type.
 */
package com.eclipsesource.tabris.android.internal.nativeobject.composite

import android.util.AttributeSet
import android.view.ViewGroup
import androidx.core.view.children
import com.eclipsesource.tabris.android.ActivityScope

/**
 * Places each child at the bounds its layout params hold (margins and size), inside the padding.
 * Without a fixed size it is as large as its children reach.
 */
open class Composite(scope: ActivityScope) : ViewGroup(scope.activity) {

  /**
   * Right and bottom margins add nothing. A child at leftMargin 10 with width 50 reaches 60, and
   * one at 70 with width 20 reaches 90. With padding 5 on each side the wanted width is 100, which
   * resolveSize then fits to the spec.
   */
  override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
    var right = 0
    var bottom = 0
    children.forEach { child ->
      measureChildWithMargins(child, widthMeasureSpec, 0, heightMeasureSpec, 0)
      val params = child.layoutParams as MarginLayoutParams
      right = maxOf(right, params.leftMargin + child.measuredWidth)
      bottom = maxOf(bottom, params.topMargin + child.measuredHeight)
    }
    setMeasuredDimension(
      resolveSize(right + paddingLeft + paddingRight, widthMeasureSpec),
      resolveSize(bottom + paddingTop + paddingBottom, heightMeasureSpec)
    )
  }

  /**
   * The passed bounds are unused, because children are placed relative to this view.
   */
  override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
    children.forEach { child ->
      val params = child.layoutParams as MarginLayoutParams
      val left = paddingLeft + params.leftMargin
      val top = paddingTop + params.topMargin
      child.layout(left, top, left + child.measuredWidth, top + child.measuredHeight)
    }
  }

  /**
   * Reaches the children, so that they show the state too.
   */
  override fun setEnabled(enabled: Boolean) {
    super.setEnabled(enabled)
    children.forEach { it.isEnabled = enabled }
  }

  /**
   * Children show their pressed state at once instead of after a tap delay.
   */
  override fun shouldDelayChildPressedState() = false

  override fun checkLayoutParams(params: LayoutParams?) = params is MarginLayoutParams

  override fun generateDefaultLayoutParams() = MarginLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)

  override fun generateLayoutParams(attrs: AttributeSet?) = MarginLayoutParams(context, attrs)

  override fun generateLayoutParams(params: LayoutParams): LayoutParams =
    if (params is MarginLayoutParams) MarginLayoutParams(params) else MarginLayoutParams(params)

}
