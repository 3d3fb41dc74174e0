/*
 * Wraps android.util.Log: debug takes the caller's tag, while warn and error always use the tag
 * "tabris".
 */
package com.eclipsesource.tabris.android

/**
 * The runtime's own log, written to Logcat.
 */
class Log {

  fun debug(tag: String, message: String) {
    android.util.Log.d(tag, message)
  }

  fun warn(message: String, throwable: Throwable) {
    android.util.Log.w(TAG, message, throwable)
  }

  /**
   * Logs the throwable's own message beside its stack trace.
   */
  fun error(throwable: Throwable) {
    android.util.Log.e(TAG, throwable.message, throwable)
  }

  fun error(message: String, throwable: Throwable) {
    android.util.Log.e(TAG, message, throwable)
  }

  private companion object {
    const val TAG = "tabris"
  }

}
