/*
 * Sets reverse playback on repeats; a null value counts as false, which means RESTART mode.
 */
package com.eclipsesource.tabris.android.internal.nativeobject.animation

internal object ReversePropertyLambda : (Animation, Boolean?) -> Unit {
  override fun invoke(animation: Animation, reverse: Boolean?) {
    animation.setReverse(reverse ?: false)
  }
}
