/*
 * Turns a JS font description into an Android Typeface and applies it with its size.
 */
package com.eclipsesource.tabris.android.internal.toolkit.util

import android.graphics.Typeface
import android.os.Build
import android.util.TypedValue
import android.widget.TextView
import com.eclipsesource.tabris.android.Font
import com.eclipsesource.tabris.android.Scope

object TextUtil {

  /**
   * The first family registered by the app, else the first family as a system font name (e.g.
   * "serif", "monospace"), in the font's weight and style.
   */
  fun getTypefaceFromFont(scope: Scope, font: Font): Typeface {
    // Only the first name is tried as a system font: ["Custom", "serif"] with neither registered
    // creates "Custom", not serif.
    val base = font.family.firstNotNullOfOrNull { scope.typefaceRegistry.get(it) }
      ?: font.family.firstOrNull()?.let { Typeface.create(it, Typeface.NORMAL) }
      ?: Typeface.DEFAULT
    return when {
      // A regular upright font keeps the base untouched.
      font.weight == 400 && !font.italic -> base
      // From API 28 the exact weight is kept; before that, weight 500 is regular and 700 italic
      // becomes BOLD_ITALIC.
      Build.VERSION.SDK_INT >= Build.VERSION_CODES.P -> Typeface.create(base, font.weight, font.italic)
      // Before API 28 only bold and italic can be asked for.
      else -> Typeface.create(base, (if (font.weight >= 600) Typeface.BOLD else 0) or (if (font.italic) Typeface.ITALIC else 0))
    }
  }

  /**
   * A null font restores the default typeface; a font without size keeps the text size.
   */
  fun setFont(scope: Scope, view: TextView, font: Font?) {
    view.typeface = font?.let { getTypefaceFromFont(scope, it) } ?: Typeface.DEFAULT
    // The size is set in dip.
    font?.size?.let { view.setTextSize(TypedValue.COMPLEX_UNIT_DIP, it.toFloat()) }
  }

}
