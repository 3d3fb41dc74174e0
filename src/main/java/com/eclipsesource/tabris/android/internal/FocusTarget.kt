/*
 * Implemented by widgets: keepFocus is read and written, and registeredObject may be null.
 */
package com.eclipsesource.tabris.android.internal

import android.view.View

/**
 * A widget that can keep the focus, and the view that holds it.
 */
interface FocusTarget {
  var keepFocus: Boolean
  val registeredObject: View?
}
