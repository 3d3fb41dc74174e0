/*
 * Wraps the picker's text field in a Material TextInputLayout and records which of four styles it
 * was inflated with; each style's layout sets the look, and its style resource supplies the
 * default box colors that the property updates fall back to.
 */
package com.eclipsesource.tabris.android.internal.nativeobject.picker

import android.content.Context
import android.util.AttributeSet
import androidx.annotation.LayoutRes
import androidx.annotation.StyleRes
import com.eclipsesource.tabris.android.R
import com.google.android.material.textfield.TextInputLayout

class PickerLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : TextInputLayout(context, attrs) {
  init {
    // hint animation is switched on again once the view has been posted
    isHintAnimationEnabled = false
    post { isHintAnimationEnabled = true }
  }

  /**
   * Assigned by PickerHandler.create; reading it before then throws.
   */
  lateinit var style: Style

  /**
   * Fails if the inflated layout's edit text is not a Picker.
   */
  val picker: Picker by lazy { editText as Picker }

  enum class Style(private val id: String, @LayoutRes val layoutResId: Int, @StyleRes val styleResId: Int = 0) {
    OUTLINE("outline", R.layout.picker_layout_outline, R.style.Widget_MaterialComponents_TextInputLayout_OutlinedBox_Dense_ExposedDropdownMenu),
    FILL("fill", R.layout.picker_layout_fill, R.style.Widget_MaterialComponents_TextInputLayout_FilledBox_Dense_ExposedDropdownMenu),
    UNDERLINE("underline", R.layout.picker_layout_underline, R.style.Base_Widget_MaterialComponents_TextInputLayout),
    NONE("none", R.layout.picker_layout_none, R.style.Base_Widget_MaterialComponents_TextInputLayout);

    companion object {
      /**
       * Matches the lowercase id exactly; a null or unmatched id returns null.
       */
      fun find(id: String?) = values().find { it.id == id }
    }
  }

}
