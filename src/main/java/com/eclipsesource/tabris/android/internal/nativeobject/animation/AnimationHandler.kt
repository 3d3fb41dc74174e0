/*
 * Configures an Animation from JS properties, runs it on "start" and stops it on "cancel".
 * setProperties splits up the "properties" object: opacity becomes alpha, translations go from dip
 * to pixels with the scope's density, scale and rotation pass through unchanged, and absent keys
 * are left alone.
 */
package com.eclipsesource.tabris.android.internal.nativeobject.animation

import com.eclipsesource.tabris.android.BooleanProperty
import com.eclipsesource.tabris.android.CallbackProperty
import com.eclipsesource.tabris.android.IntProperty
import com.eclipsesource.tabris.android.ObjectHandler
import com.eclipsesource.tabris.android.Property
import com.eclipsesource.tabris.android.Scope
import com.eclipsesource.tabris.android.StringProperty
import com.eclipsesource.tabris.android.internal.ktx.getDoubleOrNull
import com.eclipsesource.tabris.android.internal.ktx.getObjectOrNull
import com.eclipsesource.tabris.android.internal.ktx.toPixel
import com.eclipsesource.v8.V8Object

class AnimationHandler(private val scope: Scope) : ObjectHandler<Animation> {

  override val type = "tabris.Animation"

  override val properties: List<Property<*, *>> = listOf(
    StringProperty<Animation>("target") { setTarget(it) },
    object : CallbackProperty<Animation, Long>("duration", DurationPropertyLambda) {},
    object : CallbackProperty<Animation, Long>("delay", DelayPropertyLambda) {},
    IntProperty<Animation>("repeat", RepeatPropertyLambda),
    BooleanProperty<Animation>("reverse", ReversePropertyLambda),
    StringProperty<Animation>("easing") { setEasing(it) },
    // The end values: {opacity, transform: {translationX/Y/Z (dip), scaleX/Y, rotation(X/Y) (degrees)}}
    CallbackProperty<Animation, V8Object>("properties", { it?.let { setProperties(this, it) } })
  )

  private fun setProperties(animation: Animation, properties: V8Object) {
    properties.getDoubleOrNull("opacity")?.let { animation.setAlpha(it.toFloat()) }
    // Without a transform object only opacity is applied.
    val transform = properties.getObjectOrNull("transform") ?: return
    // Each key that is present is converted with toFloat; for example translationX 10 at density
    // 3.0 sets 30 pixels.
    mapOf<String, (Float) -> Any>(
      "translationX" to { animation.setTranslationX(it.toPixel(scope)) },
      "translationY" to { animation.setTranslationY(it.toPixel(scope)) },
      "translationZ" to { animation.setTranslationZ(it.toPixel(scope)) },
      "scaleX" to animation::setScaleX,
      "scaleY" to animation::setScaleY,
      "rotation" to animation::setRotation,
      "rotationX" to animation::setRotationX,
      "rotationY" to animation::setRotationY
    ).forEach { (key, setter) -> transform.getDoubleOrNull(key)?.let { setter(it.toFloat()) } }
  }

  /**
   * Target and timing arrive later as properties; create reads none of them.
   */
  override fun create(id: String, properties: V8Object) = Animation(scope)

  /**
   * Unknown methods give null; otherwise start's or cancel's result is returned, which
   * ProtocolHandler.call turns into null when it is Unit.
   */
  override fun call(nativeObject: Animation, method: String, properties: V8Object) = when (method) {
    "start" -> nativeObject.start()
    "cancel" -> nativeObject.cancel()
    else -> null
  }

}
