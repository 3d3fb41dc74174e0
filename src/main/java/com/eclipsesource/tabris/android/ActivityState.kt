/*
 * Lifecycle moments that TabrisActivity reports to activity-state listeners through Events.
 */
package com.eclipsesource.tabris.android

enum class ActivityState {
  START, RESUME, PAUSE, STOP, DESTROY, CONFIGURATION
}
