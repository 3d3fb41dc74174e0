/*
 * Creates a camera for the cameraId given at creation, exposes active, captureResolution and the
 * available resolutions, and turns active off on destroy. captureImage fetches its onResult and
 * onError functions through entangle before passing them to the camera.
 */
package com.eclipsesource.tabris.android.internal.nativeobject.camera

import com.eclipsesource.tabris.android.ActivityScope
import com.eclipsesource.tabris.android.AnyProperty
import com.eclipsesource.tabris.android.BooleanProperty
import com.eclipsesource.tabris.android.CallbackProperty
import com.eclipsesource.tabris.android.ObjectHandler
import com.eclipsesource.tabris.android.Property
import com.eclipsesource.tabris.android.internal.ktx.getObjectOrNull
import com.eclipsesource.v8.V8Object

class CameraHandler(private val scope: ActivityScope) : ObjectHandler<Camera> {

    override val type = "tabris.Camera"
    /**
     * Keeps ProtocolHandler from reporting cameraId, which only create reads, as an unknown
     * property.
     */
    override val createProperties = listOf("cameraId")

    override val properties: List<Property<*, *>> = listOf(
        BooleanProperty("active", ActiveSetter),
        CallbackProperty<Camera, V8Object>("captureResolution", CaptureResolutionSetter) {
            // Reported to JS as {width, height}, or null when no resolution is set.
            captureResolution?.let { mapOf("width" to it.width, "height" to it.height) }
        },
        AnyProperty<Camera>("availableCaptureResolutions") { getAvailableCaptureResolutions() }
    )

    override fun create(id: String, properties: V8Object) = Camera.newInstance(scope, properties.getString("cameraId"))

    /**
     * "captureImage" hands the JPEG to onResult as {image, width, height}, or a message to onError.
     */
    override fun call(camera: Camera, method: String, properties: V8Object): Any? {
        if (method == "captureImage") {
            val (onResult, onError) = scope.bridge.entangle(
                EntangledV8Functions(arrayOf("onResult", "onError"), properties, scope)
            )
            camera.captureImage(CaptureOptions.from(properties.getObjectOrNull("options")), onResult, onError)
        }
        // Other methods are ignored, and captureImage answers only through its callbacks, so JS
        // always gets null here.
        return null
    }

    override fun destroy(camera: Camera) {
        camera.active = false
    }
}
