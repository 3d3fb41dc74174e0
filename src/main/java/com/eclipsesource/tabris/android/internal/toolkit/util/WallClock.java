/*
 * Gives wall-clock time through an instance method rather than a static call.
 */
package com.eclipsesource.tabris.android.internal.toolkit.util;

/**
 * The current wall-clock time in milliseconds. Written in Java so that callers can read it both as
 * {@code currentTime} and as {@code getCurrentTime()}.
 */
public class WallClock {

  public long getCurrentTime() {
    // Can jump when the device clock changes.
    return System.currentTimeMillis();
  }

}
