/*
 * Looks up theme colors, attribute resources and the app label resource for a context.
 */
package com.eclipsesource.tabris.android.internal.toolkit.util

import android.content.Context
import android.util.TypedValue
import com.eclipsesource.tabris.android.internal.ktx.getColorFromAttr

/**
 * getAttrResId follows references to the end; getAppNameResId is 0 when the label is not a
 * resource.
 */
object ThemeUtil {

  /**
   * The color a theme attribute resolves to; a color state list gives its default color.
   */
  fun getColorValue(context: Context, attr: Int): Int = context.getColorFromAttr(attr)

  /**
   * The resource a theme attribute refers to, 0 when it holds no reference.
   */
  fun getAttrResId(context: Context, attr: Int): Int =
    TypedValue().also { context.theme.resolveAttribute(attr, it, true) }.resourceId

  /**
   * The string resource of the application's label.
   */
  fun getAppNameResId(context: Context): Int = context.applicationInfo.labelRes

}
