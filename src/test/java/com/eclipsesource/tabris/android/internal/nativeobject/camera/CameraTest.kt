/*
 * Runs the Tabris Camera against a fake back camera registered with Robolectric's CameraManager
 * shadow, capturing images through CameraX. start grants the camera permission, launches the
 * shared script and registers camera "0" with two output sizes. Only then does it call the JS
 * start(), so that the Device's cameras list already contains that camera, and then it runs the
 * rest of the test's script. The capture helper logs the name, width, height and first two image
 * bytes of each result, or the name and the error.
 */
package com.eclipsesource.tabris.android.internal.nativeobject.camera

import android.Manifest
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraManager
import android.util.Size
import androidx.camera.core.ImageCapture
import com.eclipsesource.tabris.android.TabrisActivity
import com.eclipsesource.tabris.android.TestApp
import com.eclipsesource.tabris.android.eval
import com.eclipsesource.tabris.android.idle
import com.eclipsesource.tabris.android.unknownProperties
import com.eclipsesource.tabris.android.internal.nativeobject.cameraview.CameraView
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowCameraCharacteristics
import org.robolectric.shadows.StreamConfigurationMapBuilder
import org.robolectric.util.ReflectionHelpers

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class CameraTest {

  /**
   * The shared script creates the camera active, with a 30 by 40 capture resolution. Later size
   * changes come through the bridge.
   */
  private val app = """
    var log = [], camera;
    function start() {
      var cameraId = tabris.nativeBridge.get(tabris.create('tabris.Device'), 'cameras')[0];
      camera = tabris.create('tabris.Camera', {cameraId: cameraId, captureResolution: {width: 30, height: 40}, active: true});
    }
    function capture(name, flash) {
      tabris.nativeBridge.call(camera, 'captureImage', {options: {flash: flash},
        onResult: function(r) { var b = new Uint8Array(r.image); log.push([name, r.width, r.height, b[0], b[1]]); },
        onError: function(e) { log.push([name, e]); }});
    }
  """

  private fun start(script: String): TabrisActivity {
    shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA)
    // At this point the script has only defined functions, so nothing touches a camera until
    // start() is evaluated below.
    val activity = TestApp.start(app)
    // Robolectric's activity context is not marked as an activity's, so Activity.getDisplay() would throw
    ReflectionHelpers.setField(activity.baseContext, "mContextType", 1)
    val characteristics = ShadowCameraCharacteristics.newCameraCharacteristics()
    shadowOf(characteristics).set(CameraCharacteristics.LENS_FACING, CameraCharacteristics.LENS_FACING_BACK)
    shadowOf(characteristics).set(
      CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP,
      StreamConfigurationMapBuilder.newBuilder().addOutputSize(Size(640, 480)).addOutputSize(Size(320, 240)).build()
    )
    shadowOf(activity.getSystemService(CameraManager::class.java)).addCamera("0", characteristics)
    // start() must run only after addCamera, because it reads cameras[0] from the Device object.
    activity.eval("start(); $script")
    return activity
  }

  @Test
  fun capturesJpegOfTheRequestedSizeWhileCameraViewShowsThePreview() {
    val activity = start("var view = tabris.create('tabris.CameraView', {camera: camera}); capture('a', 'on');")
    // Idling lets CameraX bind and deliver the capture on the main looper.
    idle()
    // 30x40 is captured as 40x30 by the sensor mounted at 90 degrees, with EXIF orientation 6
    assertEquals("""[["a",30,40,255,216]]""", activity.eval("JSON.stringify(log)"))
    // The Camera and CameraView must have handled every property set on them.
    assertEquals(listOf<String>(), unknownProperties())
    // The 'on' flash option reaches the CameraX ImageCapture as FLASH_MODE_ON.
    assertEquals(ImageCapture.FLASH_MODE_ON, nativeObject<Camera>(activity, "camera").imageCapture?.flashMode)
    assertEquals(Color.GRAY, (nativeObject<CameraView>(activity, "view").previewView.background as ColorDrawable).color)
    // Both sizes registered in the stream configuration map are reported, in the order they were
    // added.
    assertEquals(
      """[{"width":640,"height":480},{"width":320,"height":240}]""",
      activity.eval("JSON.stringify(tabris.nativeBridge.get(camera, 'availableCaptureResolutions'))")
    )
  }

  @Test
  fun pendingCaptureIsReplacedByALaterOneAndWaitsAgainAfterRebinding() {
    val activity = start("capture('a', 'off'); capture('b', 'auto');")
    idle()
    activity.eval("tabris.nativeBridge.set(camera, {captureResolution: {width: 20, height: 10}}); capture('c', 'off');")
    // Only 'b' has a result: it replaced the still-pending 'a'. Setting captureResolution rebinds
    // the camera, so 'c' waits and has not run before the next idle.
    assertEquals("""[["b",30,40,255,216]]""", activity.eval("JSON.stringify(log)"))
    idle()
    // After the rebind, 'c' is delivered at the new 20 by 10 size.
    assertEquals("""[["b",30,40,255,216],["c",20,10,255,216]]""", activity.eval("JSON.stringify(log)"))
  }

  /**
   * Evaluates a JS variable holding an object id and returns the registered native object. The
   * cast is unchecked, so a wrong T fails only where the result is used.
   */
  private fun <T> nativeObject(activity: TabrisActivity, variable: String): T {
    @Suppress("UNCHECKED_CAST")
    return activity.scope.objectRegistry.registryById[activity.eval(variable)]!!.nativeObject as T
  }

}
