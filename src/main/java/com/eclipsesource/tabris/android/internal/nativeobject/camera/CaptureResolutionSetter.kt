/*
 * Sets the camera's capture resolution from a script object's width and height, or clears it when
 * the value is null.
 */
package com.eclipsesource.tabris.android.internal.nativeobject.camera

import android.util.Size
import com.eclipsesource.v8.V8Object

internal object CaptureResolutionSetter : (Camera, V8Object?) -> Unit {

    override fun invoke(camera: Camera, value: V8Object?) {
        camera.captureResolution = value?.let { Size(it.getInteger("width"), it.getInteger("height")) }
    }
}
