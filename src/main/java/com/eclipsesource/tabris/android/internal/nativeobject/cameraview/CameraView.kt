/*
 * A frame filled by a CameraX PreviewView, which offers that view's surface to whichever camera it
 * is attached to.
 */
package com.eclipsesource.tabris.android.internal.nativeobject.cameraview

import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.widget.FrameLayout
import androidx.camera.core.Preview
import androidx.camera.view.PreviewView
import com.eclipsesource.tabris.android.ActivityScope
import com.eclipsesource.tabris.android.internal.nativeobject.camera.Camera

/**
 * Shows the frames of its camera.
 */
class CameraView(scope: ActivityScope) : FrameLayout(scope.activity), ViewFinderOperator {

  val previewView = PreviewView(scope.activity).also { addView(it, LayoutParams(MATCH_PARENT, MATCH_PARENT)) }

  /**
   * The old camera drops this view before the new one gets it, so through this setter a view is
   * registered with one camera at most.
   */
  var camera: Camera? = null
    set(value) {
      field?.removeViewFinderOperator(this)
      field = value
      value?.addViewFinderOperator(this)
    }

  /**
   * Each call builds a new Preview bound to the same PreviewView.
   */
  override fun createPreview(): Preview? = Preview.Builder().build().also { it.setSurfaceProvider(previewView.surfaceProvider) }

}
