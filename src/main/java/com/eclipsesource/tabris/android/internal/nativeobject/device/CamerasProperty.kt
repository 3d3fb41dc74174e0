package com.eclipsesource.tabris.android.internal.nativeobject.device

import android.hardware.camera2.CameraManager
import androidx.core.content.ContextCompat
import com.eclipsesource.tabris.android.AnyProperty
import com.eclipsesource.tabris.android.Scope

/**
 * The ids of the cameras the CameraManager reports.
 */
class CamerasProperty(scope: Scope) : AnyProperty<Device>("cameras", getter = {
  ContextCompat.getSystemService(scope.context, CameraManager::class.java)?.cameraIdList?.toList() ?: emptyList<String>()
})
