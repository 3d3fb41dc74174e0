// Stand-in for the camera device of CameraX (androidx.camera is not served): adds Camera2 options to a
// use case builder.
package androidx.camera.camera2.interop;

import android.hardware.camera2.CameraCaptureSession;
import androidx.camera.core.ImageCapture;

public final class Camera2Interop {
  private Camera2Interop() {
  }

  public static final class Extender {
    private final ImageCapture.Builder builder;

    public Extender(ImageCapture.Builder builder) {
      this.builder = builder;
    }

    public Extender setSessionStateCallback(CameraCaptureSession.StateCallback callback) {
      builder.getMutableConfig().put(ImageCapture.SESSION_STATE_CALLBACK, callback);
      return this;
    }
  }
}
