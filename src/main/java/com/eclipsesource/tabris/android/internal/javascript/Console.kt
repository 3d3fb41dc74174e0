/*
 * Routes JS console output to Logcat by level.
 */
package com.eclipsesource.tabris.android.internal.javascript

import android.util.Log

/**
 * The JS console: its output goes to Logcat under the tag "console".
 */
class Console {

  fun print(level: String, message: String) {
    // Level names match case-insensitively, so "warn" gives WARN, and an unknown name such as
    // "trace" falls back to LOG.
    print(LogLevel.entries.find { it.name.equals(level, ignoreCase = true) } ?: LogLevel.LOG, message)
  }

  fun print(level: LogLevel, message: String) {
    Log.println(level.priority, "console", message)
  }

  /**
   * Each level has its own Logcat priority, so a line's priority tells its level.
   */
  enum class LogLevel(val priority: Int) {
    /**
     * LOG uses VERBOSE, which ranks below DEBUG.
     */
    DEBUG(Log.DEBUG), LOG(Log.VERBOSE), INFO(Log.INFO), WARN(Log.WARN), ERROR(Log.ERROR)
  }

}
