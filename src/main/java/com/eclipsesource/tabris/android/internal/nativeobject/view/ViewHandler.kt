/*
 * Gives every widget handler the common view properties and removes views on destroy. Geometry
 * values arrive in dip and are converted with toPixel. Background and cornerRadius both work on
 * one GradientDrawable kept as the view's background, so a color set after a radius keeps the
 * radius. Subclasses extend properties by appending to this list.
 */
package com.eclipsesource.tabris.android.internal.nativeobject.view

import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.view.View
import android.view.ViewGroup
import com.eclipsesource.tabris.android.ActivityScope
import com.eclipsesource.tabris.android.BooleanProperty
import com.eclipsesource.tabris.android.CallbackProperty
import com.eclipsesource.tabris.android.ObjectHandler
import com.eclipsesource.tabris.android.Property
import com.eclipsesource.tabris.android.V8ArrayProperty
import com.eclipsesource.tabris.android.internal.ktx.getArrayOrNull
import com.eclipsesource.tabris.android.internal.ktx.getFloat
import com.eclipsesource.tabris.android.internal.ktx.toColorInt
import com.eclipsesource.tabris.android.internal.ktx.toPixel
import com.eclipsesource.v8.V8Array
import com.eclipsesource.v8.V8Object
import kotlin.math.roundToInt

/**
 * The base of the handlers of widgets: the properties all views share. Lengths are in dip.
 */
abstract class ViewHandler<T : View>(scope: ActivityScope) : ObjectHandler<T> {

  override val properties: List<Property<*, *>> = listOf(
    // [x, y, width, height] in the parent, kept as margins and size of the layout params.
    V8ArrayProperty<View>("bounds") { bounds -> bounds?.let { setBounds(it) } },
    // {type: "color", color: [r, g, b, a]}, as the picker's and text input's background take it.
    object : CallbackProperty<View, V8Object>("background", { value ->
      val color = value?.takeIf { it.getString("type") == "color" }?.getArrayOrNull("color")
      // Any background other than a color, or one with no color, clears to transparent.
      background().setColor(color?.toColorInt() ?: Color.TRANSPARENT)
    }) {},
    object : CallbackProperty<View, Float>("cornerRadius", { radius ->
      background().cornerRadius = (radius ?: 0f).toPixel(this)
      // Clips content to the rounded background outline only for a radius above zero.
      clipToOutline = (radius ?: 0f) > 0f
    }) {},
    BooleanProperty<View>("enabled") { isEnabled = it ?: true },
    // [left, top, right, bottom]
    V8ArrayProperty<View>("padding") { padding ->
      val px = IntArray(4) { padding?.getFloat(it)?.toPixel(this)?.roundToInt() ?: 0 }
      setPadding(px[0], px[1], px[2], px[3])
    },
    BooleanProperty<View>("visible") { visibility = if (it == false) View.INVISIBLE else View.VISIBLE },
    ChildrenProperty(scope)
  )

  /**
   * The view leaves its parent.
   */
  override fun destroy(view: T) {
    (view.parent as? ViewGroup)?.removeView(view)
  }

  private fun View.setBounds(bounds: V8Array) {
    val (x, y, width, height) = (0..3).map { bounds.getFloat(it).toPixel(this) }
    val left = x.roundToInt()
    val top = y.roundToInt()
    // A parent's own kind of params is kept, so that only a plain ViewGroup's params are replaced.
    val params = layoutParams as? ViewGroup.MarginLayoutParams ?: ViewGroup.MarginLayoutParams(0, 0)
    params.leftMargin = left
    params.topMargin = top
    // The edges are rounded, not the size: x 10.4 px and width 20.4 give left 10 and width 31 - 10
    // = 21, meeting a neighbor that starts at 30.8.
    params.width = (x + width).roundToInt() - left
    params.height = (y + height).roundToInt() - top
    layoutParams = params
  }

  /**
   * Creates the drawable once; a background of any other kind is replaced.
   */
  private fun View.background(): GradientDrawable =
    background as? GradientDrawable ?: GradientDrawable().also { background = it }

}
