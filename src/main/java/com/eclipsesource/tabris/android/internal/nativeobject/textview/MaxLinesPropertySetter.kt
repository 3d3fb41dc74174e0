/*
 * A null value means unlimited lines with no ellipsis, and any number limits the lines and
 * truncates the end with an ellipsis.
 */
package com.eclipsesource.tabris.android.internal.nativeobject.textview

import android.text.TextUtils
import android.widget.TextView

internal object MaxLinesPropertySetter : (TextView, Int?) -> Unit {

  override fun invoke(view: TextView, value: Int?) {
    view.maxLines = value ?: Integer.MAX_VALUE
    view.ellipsize = value?.let { TextUtils.TruncateAt.END }
  }

}
