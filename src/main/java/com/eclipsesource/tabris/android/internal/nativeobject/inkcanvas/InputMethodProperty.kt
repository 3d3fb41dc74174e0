/*
 * The string is matched against the InkInputMethod ids, and the result is stored on the canvas.
 */
package com.eclipsesource.tabris.android.internal.nativeobject.inkcanvas

import com.eclipsesource.tabris.android.StringProperty

/**
 * "any" (also for null or an unknown value), "pen" or "none".
 */
object InputMethodProperty : StringProperty<InkCanvas>("inputMethod", {
  inputMethod = InkInputMethod.find(it) ?: InkInputMethod.ANY
})
