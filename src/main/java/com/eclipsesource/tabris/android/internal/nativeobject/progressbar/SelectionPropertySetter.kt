/*
 * Forwards the integer "selection" to ProgressBar.setSelection, which the platform clamps into the
 * bar's minimum to maximum range.
 */
package com.eclipsesource.tabris.android.internal.nativeobject.progressbar

internal object SelectionPropertySetter : (ProgressBar, Int?) -> Unit {
  override fun invoke(progressBar: ProgressBar, value: Int?) {
    // A null value resets the selection to 0.
    progressBar.setSelection(value ?: 0)
  }
}
