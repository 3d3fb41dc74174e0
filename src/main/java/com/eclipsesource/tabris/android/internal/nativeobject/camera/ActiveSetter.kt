/*
 * Maps a nullable flag onto camera activity, treating null as inactive.
 */
package com.eclipsesource.tabris.android.internal.nativeobject.camera

internal object ActiveSetter : (Camera, Boolean?) -> Unit {

    override fun invoke(camera: Camera, value: Boolean?) {
        camera.active = value ?: false
    }
}
