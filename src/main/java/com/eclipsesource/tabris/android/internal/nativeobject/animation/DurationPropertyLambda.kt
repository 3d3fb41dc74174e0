/*
 * Sets the animation's duration in milliseconds, with null mapped to zero.
 */
package com.eclipsesource.tabris.android.internal.nativeobject.animation

internal object DurationPropertyLambda : (Animation, Long?) -> Unit {
  override fun invoke(animation: Animation, duration: Long?) {
    animation.setDuration(duration ?: 0)
  }
}
