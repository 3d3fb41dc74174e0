/*
 * Converts the JS padding from dip to whole pixels and applies it to the inner text field, not the
 * layout.
 */
package com.eclipsesource.tabris.android.internal.nativeobject.textinput

import com.eclipsesource.tabris.android.V8ArrayProperty
import com.eclipsesource.tabris.android.internal.ktx.getFloat
import com.eclipsesource.tabris.android.internal.ktx.toPixel
import kotlin.math.roundToInt

/**
 * [left, top, right, bottom] in dip around the text, inside the box.
 */
object PaddingProperty : V8ArrayProperty<InputLayout>("padding", { padding ->
  val px = IntArray(4) { padding?.getFloat(it)?.toPixel(this)?.roundToInt() ?: 0 }
  /**
   * A null array gives zero on every side.
   */
  textInput.setPadding(px[0], px[1], px[2], px[3])
})
