/*
 * Writes the integer "minimum" through ProgressBar's setMin override, which raises the maximum
 * first when the new minimum exceeds it.
 */
package com.eclipsesource.tabris.android.internal.nativeobject.progressbar

internal object MinimumPropertySetter : (ProgressBar, Int?) -> Unit {
  override fun invoke(progressBar: ProgressBar, value: Int?) {
    // A null value resets the minimum to 0.
    progressBar.min = value ?: 0
  }
}
