/*
 * Maps the repeat property onto the animator's repeat count: -1 becomes ObjectAnimator.INFINITE
 * and null becomes 0; other values pass through, so 2 plays three runs in total.
 */
package com.eclipsesource.tabris.android.internal.nativeobject.animation

import android.animation.ObjectAnimator

internal object RepeatPropertyLambda : (Animation, Int?) -> Unit {
  override fun invoke(animation: Animation, value: Int?) {
    val repeat =
      if (value == -1) ObjectAnimator.INFINITE
      else value ?: 0

    animation.setRepeat(repeat)
  }
}
