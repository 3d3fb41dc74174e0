/*
 * Declares the one hook a camera uses to get a Preview from a view that shows its frames.
 */
package com.eclipsesource.tabris.android.internal.nativeobject.cameraview

import androidx.camera.core.Preview

/**
 * A view that shows a camera's frames: the camera binds the preview it creates.
 */
interface ViewFinderOperator {

  fun createPreview(): Preview?

}
