/*
 * Drives an ObjectAnimator on a native object that is looked up by id. Timing, repeat and easing
 * setters write straight to the animator. Each property setter queues a PropertyValuesHolder with
 * a single end value, and those holders are applied only in start, so property setters must run
 * before start. If no target resolved, start reports "rejected"; otherwise "completed" is reported
 * when the animation ends.
 */
package com.eclipsesource.tabris.android.internal.nativeobject.animation

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ObjectAnimator
import android.animation.PropertyValuesHolder
import android.util.Property
import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator
import android.view.animation.AccelerateInterpolator
import android.view.animation.DecelerateInterpolator
import android.view.animation.Interpolator
import android.view.animation.LinearInterpolator
import com.eclipsesource.tabris.android.Scope
import com.eclipsesource.tabris.android.getSafe

open class Animation(private val scope: Scope) {
  private val valueHolders = mutableListOf<PropertyValuesHolder>()
  internal val animator = ObjectAnimator()

  /**
   * A null or unknown id leaves the target null, which start later reports as rejected.
   */
  open fun setTarget(target: String?) = animator.setTarget(scope.objectRegistry.registryById.getSafe(target)?.nativeObject)

  fun setDuration(duration: Long) {
    animator.setDuration(duration)
  }

  fun setDelay(delay: Long) = animator.setStartDelay(delay)

  fun setReverse(reverse: Boolean) {
    // The mode only has an effect when the repeat count is above zero; REVERSE plays every second
    // run backwards.
    animator.repeatMode = if (reverse) ObjectAnimator.REVERSE else ObjectAnimator.RESTART
  }

  fun setRepeat(repeat: Int) = animator.setRepeatCount(repeat)

  open fun setEasing(easing: String?) {
    animator.interpolator = createInterpolator(easing)
  }

  private fun createInterpolator(easing: String?): Interpolator? {
    return when (easing) {
      "ease-in" -> AccelerateInterpolator()
      "ease-out" -> DecelerateInterpolator()
      "ease-in-out" -> AccelerateDecelerateInterpolator()
      "linear" -> LinearInterpolator()
      else -> null
    }
  }

  open fun setAlpha(alpha: Float) = addToValuesHolder(View.ALPHA, alpha)

  open fun setTranslationX(translationX: Float) = addToValuesHolder(View.TRANSLATION_X, translationX)

  open fun setTranslationY(translationY: Float) = addToValuesHolder(View.TRANSLATION_Y, translationY)

  open fun setTranslationZ(translationZ: Float) =
    addToValuesHolder(View.TRANSLATION_Z, translationZ)

  open fun setScaleX(scaleX: Float) = addToValuesHolder(View.SCALE_X, scaleX)

  open fun setScaleY(scaleY: Float) = addToValuesHolder(View.SCALE_Y, scaleY)

  open fun setRotation(angle: Float) = addToValuesHolder(View.ROTATION, angle)

  open fun setRotationX(angle: Float) = addToValuesHolder(View.ROTATION_X, angle)

  open fun setRotationY(angle: Float) = addToValuesHolder(View.ROTATION_Y, angle)

  private fun addToValuesHolder(property: Property<View, Float>, value: Float): Boolean {
    // With a single value, the animation runs from the property's current value to this one, e.g.
    // alpha 0.5 fades from the present alpha to 0.5.
    val valueHolder = PropertyValuesHolder.ofFloat(property, value)
    // Holders are only appended, so setting the same property twice queues two holders for it.
    return valueHolders.add(valueHolder)
  }

  open fun start() {
    if (animator.target == null) {
      scope.remoteObject(this)?.notify("rejected")
      return
    }
    animator.setValues(*valueHolders.toTypedArray())
    animator.addListener(object : AnimatorListenerAdapter() {
      // This also fires after cancel, so a cancelled animation still reports "completed".
      override fun onAnimationEnd(animation: Animator) {
        scope.remoteObject(this@Animation)?.notify("completed")
      }
    })
    animator.start()
  }

  open fun cancel() {
    animator.cancel()
  }
}
