/*
 * Creates CameraViews for "tabris.CameraView" and adds a "camera" property on top of the common
 * view properties.
 */
package com.eclipsesource.tabris.android.internal.nativeobject.cameraview

import com.eclipsesource.tabris.android.ActivityScope
import com.eclipsesource.tabris.android.Property
import com.eclipsesource.tabris.android.StringProperty
import com.eclipsesource.tabris.android.getSafe
import com.eclipsesource.tabris.android.internal.nativeobject.camera.Camera
import com.eclipsesource.tabris.android.internal.nativeobject.view.ViewHandler
import com.eclipsesource.v8.V8Object

class CameraViewHandler(private val scope: ActivityScope) : ViewHandler<CameraView>(scope) {

  override val type = "tabris.CameraView"

  override val properties: List<Property<*, *>> by lazy {
    // An unknown id, or an id naming anything other than a Camera, sets the camera to null and so
    // detaches the view.
    super.properties + StringProperty<CameraView>("camera") {
      // the id of a tabris.Camera, or null for none
      camera = scope.objectRegistry.registryById.getSafe(it)?.nativeObject as? Camera
    }
  }

  override fun create(id: String, properties: V8Object) = CameraView(scope)

  /**
   * Clearing the camera first takes the view out of its camera's operators before the view itself
   * is torn down.
   */
  override fun destroy(view: CameraView) {
    view.camera = null
    super.destroy(view)
  }

}
