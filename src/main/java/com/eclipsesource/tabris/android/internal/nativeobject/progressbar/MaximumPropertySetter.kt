/*
 * Writes the integer "maximum" straight to ProgressBar.max; the platform keeps the maximum at or
 * above the current minimum.
 */
package com.eclipsesource.tabris.android.internal.nativeobject.progressbar

internal object MaximumPropertySetter : (ProgressBar, Int?) -> Unit {
  override fun invoke(progressBar: ProgressBar, value: Int?) {
    // A null value resets the maximum to 0.
    progressBar.max = value ?: 0
  }
}
