/*
 * The view behind a TextInput: a Material TextInputLayout whose style decides which layout is
 * inflated and which defaults the color properties restore. style must be assigned and textInput
 * must resolve before properties run, since most of them read one or both. The Style enum maps
 * each script id to a layout resource and a style resource, and find turns an id into an entry.
 */
package com.eclipsesource.tabris.android.internal.nativeobject.textinput

import android.content.Context
import android.util.AttributeSet
import androidx.annotation.LayoutRes
import androidx.annotation.StyleRes
import com.eclipsesource.tabris.android.R
import com.google.android.material.textfield.TextInputLayout

/**
 * The view of a TextInput: the box, underline or bare frame of its style around the text field.
 */
class InputLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : TextInputLayout(context, attrs) {

  /**
   * Must be assigned before any property is applied; reading it earlier throws.
   */
  lateinit var style: Style

  /**
   * The inflated layout's edit text must be a TabrisEditText, or the first access throws.
   */
  val textInput: TabrisEditText by lazy { editText as TabrisEditText }

  /**
   * styleResId is read when the background or border color is reset to the style's defaults.
   */
  enum class Style(private val id: String, @LayoutRes val layoutResId: Int, @StyleRes val styleResId: Int) {
    OUTLINE("outline", R.layout.input_layout_outline, R.style.Widget_MaterialComponents_TextInputLayout_OutlinedBox_Dense),
    FILL("fill", R.layout.input_layout_fill, R.style.Widget_MaterialComponents_TextInputLayout_FilledBox_Dense),
    /**
     * UNDERLINE and NONE share one style resource and differ by layout; the properties also tell
     * them apart by entry, so box settings skip both and the border tint skips NONE.
     */
    UNDERLINE("underline", R.layout.input_layout_underline, R.style.Base_Widget_MaterialComponents_TextInputLayout),
    NONE("none", R.layout.input_layout_none, R.style.Base_Widget_MaterialComponents_TextInputLayout);

    companion object {
      /**
       * Matches the lowercase id; null or unknown ids give null.
       */
      fun find(id: String?) = values().find { it.id == id }
    }
  }

}
