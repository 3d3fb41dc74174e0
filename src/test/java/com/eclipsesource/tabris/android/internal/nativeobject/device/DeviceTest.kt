/*
 * Reads every device property in a single JS call through the native bridge and compares the
 * values as one JSON array, then checks that a change to landscape sends one orientationChanged
 * event. The qualifiers fix the screen at 360 x 640 dp at xhdpi, which is where the width 360,
 * height 640 and scale factor 2 come from. A camera with id "0" is registered on the shadow camera
 * manager, so cameras reports that id.
 */
package com.eclipsesource.tabris.android.internal.nativeobject.device

import android.content.res.Configuration
import android.hardware.camera2.CameraManager
import android.view.Surface
import android.view.WindowManager
import com.eclipsesource.tabris.android.TestApp
import com.eclipsesource.tabris.android.eval
import com.eclipsesource.tabris.android.idle
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowCameraCharacteristics

@RunWith(RobolectricTestRunner::class)
class DeviceTest {

  @Test
  @Config(qualifiers = "en-rUS-w360dp-h640dp-xhdpi")
  fun readsPropertiesAndReportsOrientationChanges() {
    val activity = TestApp.start(
      "var log = []; var device = tabris.create('tabris.Device');" +
        "tabris.on(device, 'orientationChanged', function(e) { log.push(e.orientation); });"
    )
    val cameraManager = activity.getSystemService(CameraManager::class.java)
    // The camera is added after start but before the read, so the expected ["0"] relies on cameras
    // being looked up when the property is read.
    shadowOf(cameraManager).addCamera("0", ShadowCameraCharacteristics.newCameraCharacteristics())
    val names = "['language', 'model', 'name', 'orientation', 'platform', 'scaleFactor', 'screenWidth', 'screenHeight'," +
      " 'vendor', 'version', 'cameras']"
    assertEquals(
      """["en-US","robolectric",null,"portrait-primary","Android",2,360,640,"robolectric","35",["0"]]""",
      activity.eval("JSON.stringify($names.map(function(name) { return tabris.nativeBridge.get(device, name); }))")
    )
    val landscape = Configuration(activity.resources.configuration).apply { orientation = Configuration.ORIENTATION_LANDSCAPE }
    @Suppress("DEPRECATION")
    activity.resources.updateConfiguration(landscape, null)
    @Suppress("DEPRECATION")
    shadowOf(activity.getSystemService(WindowManager::class.java).defaultDisplay).setRotation(Surface.ROTATION_90)
    idle()
    assertEquals("""["landscape-primary"]""", activity.eval("JSON.stringify(log)"))
  }

}
