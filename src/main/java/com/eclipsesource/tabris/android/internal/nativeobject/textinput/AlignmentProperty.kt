/*
 * Sets the horizontal text alignment of a TextInput's field through its gravity.
 */
package com.eclipsesource.tabris.android.internal.nativeobject.textinput

import android.view.Gravity
import com.eclipsesource.tabris.android.StringProperty

/**
 * "left" (default), "centerX" or "right"; the vertical gravity stays.
 */
object AlignmentProperty : StringProperty<InputLayout>("alignment", {
  /**
   * The mask keeps only the vertical bits before the horizontal one is added, e.g. TOP plus LEFT
   * becomes TOP plus RIGHT for "right"; null and unknown names give LEFT.
   */
  textInput.gravity = (textInput.gravity and Gravity.VERTICAL_GRAVITY_MASK) or when (it) {
    "centerX" -> Gravity.CENTER_HORIZONTAL
    "right" -> Gravity.RIGHT
    else -> Gravity.LEFT
  }
})
