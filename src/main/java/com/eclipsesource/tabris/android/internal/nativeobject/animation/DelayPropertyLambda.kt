/*
 * Sets the animation's start delay in milliseconds, with null meaning no delay.
 */
package com.eclipsesource.tabris.android.internal.nativeobject.animation

internal object DelayPropertyLambda : (Animation, Long?) -> Unit {
  override fun invoke(animation: Animation, delay: Long?) {
    animation.setDelay(delay ?: 0)
  }
}
