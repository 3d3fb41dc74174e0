// Stand-in for the camera device of CameraX (androidx.camera is not served): the still capture use case.
// Its sensor is mounted at 90 degrees. Once bound, the capture session reports configured; a picture is a
// plain grey JPEG of the target resolution whose EXIF tags hold the size, the orientation from the target
// rotation, and the flash mode.
package androidx.camera.core;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.params.OutputConfiguration;
import android.os.Handler;
import android.os.Looper;
import android.util.Size;
import android.view.Surface;
import androidx.exifinterface.media.ExifInterface;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;

/**
 * This stub records the capture mode given to Builder.setCaptureMode nowhere, unlike CameraX,
 * which keeps it for the use case. It writes the picture at exactly the target resolution, or
 * 640x480 when none is set, where CameraX treats the target as a hint and may pick another
 * supported size. Its flash mode reaches only the EXIF tag. The session it gives Camera2Interop's
 * callback throws UnsupportedOperationException from getDevice and from all four capture and
 * repeating-request methods, and does nothing for the rest.
 */
public final class ImageCapture extends UseCase {
  public static final int CAPTURE_MODE_MAXIMIZE_QUALITY = 0;
  public static final int FLASH_MODE_AUTO = 0;
  public static final int FLASH_MODE_ON = 1;
  public static final int FLASH_MODE_OFF = 2;
  /** The key under which Camera2Interop keeps the session state callback. */
  public static final String SESSION_STATE_CALLBACK = "camera2.sessionStateCallback";

  private static final int SENSOR_ORIENTATION = 90;
  private static final Size SENSOR_SIZE = new Size(640, 480);

  private final Size targetResolution;
  private final CameraCaptureSession.StateCallback sessionStateCallback;
  private int flashMode = FLASH_MODE_OFF;
  private int targetRotation = Surface.ROTATION_0;

  private ImageCapture(Builder builder) {
    targetResolution = builder.targetResolution;
    sessionStateCallback = (CameraCaptureSession.StateCallback) builder.config.get(SESSION_STATE_CALLBACK);
  }

  public int getFlashMode() {
    return flashMode;
  }

  public void setFlashMode(int flashMode) {
    this.flashMode = flashMode;
  }

  public void setTargetRotation(int rotation) {
    targetRotation = rotation;
  }

  @Override
  public void onAttach() {
    super.onAttach();
    if (sessionStateCallback != null) {
      new Handler(Looper.getMainLooper()).post(() -> {
        if (isAttached()) sessionStateCallback.onConfigured(new Session());
      });
    }
  }

  public void takePicture(OutputFileOptions options, Executor executor, OnImageSavedCallback callback) {
    if (!isAttached()) {
      executor.execute(() -> callback.onError(new ImageCaptureException("Not bound to a camera", null)));
      return;
    }
    try {
      writeJpeg(options.file);
      executor.execute(() -> callback.onImageSaved(new OutputFileResults()));
    } catch (IOException e) {
      executor.execute(() -> callback.onError(new ImageCaptureException("Could not save the image: " + e.getMessage(), e)));
    }
  }

  private void writeJpeg(File file) throws IOException {
    Size size = targetResolution != null ? targetResolution : SENSOR_SIZE;
    Bitmap bitmap = Bitmap.createBitmap(size.getWidth(), size.getHeight(), Bitmap.Config.ARGB_8888);
    bitmap.eraseColor(Color.GRAY);
    try (OutputStream out = new FileOutputStream(file)) {
      if (!bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out)) throw new IOException("JPEG encoding failed");
    }
    int degrees = (SENSOR_ORIENTATION - 90 * targetRotation + 360) % 360;
    ExifInterface exif = new ExifInterface(file.getAbsolutePath());
    exif.setAttribute(ExifInterface.TAG_IMAGE_WIDTH, String.valueOf(size.getWidth()));
    exif.setAttribute(ExifInterface.TAG_IMAGE_LENGTH, String.valueOf(size.getHeight()));
    exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(
        degrees == 90 ? ExifInterface.ORIENTATION_ROTATE_90
            : degrees == 180 ? ExifInterface.ORIENTATION_ROTATE_180
            : degrees == 270 ? ExifInterface.ORIENTATION_ROTATE_270 : ExifInterface.ORIENTATION_NORMAL));
    // EXIF flash values: on and fired, off (suppressed), auto and not fired
    exif.setAttribute(ExifInterface.TAG_FLASH, String.valueOf(
        flashMode == FLASH_MODE_ON ? 0x9 : flashMode == FLASH_MODE_OFF ? 0x10 : 0x18));
    exif.saveAttributes();
  }

  public interface OnImageSavedCallback {
    void onImageSaved(OutputFileResults results);

    void onError(ImageCaptureException exception);
  }

  public static final class OutputFileResults {
    private OutputFileResults() {
    }
  }

  public static final class OutputFileOptions {
    private final File file;

    private OutputFileOptions(File file) {
      this.file = file;
    }

    public static final class Builder {
      private final File file;

      public Builder(File file) {
        this.file = file;
      }

      public OutputFileOptions build() {
        return new OutputFileOptions(file);
      }
    }
  }

  public static final class Builder {
    private final Map<String, Object> config = new HashMap<>();
    private Size targetResolution;

    public Builder setCaptureMode(int captureMode) {
      return this;
    }

    public Builder setTargetResolution(Size resolution) {
      targetResolution = resolution;
      return this;
    }

    /** Options that extenders such as Camera2Interop add. */
    public Map<String, Object> getMutableConfig() {
      return config;
    }

    public ImageCapture build() {
      return new ImageCapture(this);
    }
  }

  /** The session of the stand-in device: it only reports its state. */
  private static final class Session extends CameraCaptureSession {
    @Override public CameraDevice getDevice() { throw new UnsupportedOperationException(); }
    @Override public void prepare(Surface surface) {}
    public void prepare(int maxCount, Surface surface) {}
    public void tearDown(Surface surface) {}
    @Override public void finalizeOutputConfigurations(List<OutputConfiguration> configs) {}
    @Override public int capture(CaptureRequest request, CaptureCallback listener, Handler handler) { throw new UnsupportedOperationException(); }
    @Override public int captureBurst(List<CaptureRequest> requests, CaptureCallback listener, Handler handler) { throw new UnsupportedOperationException(); }
    @Override public int setRepeatingRequest(CaptureRequest request, CaptureCallback listener, Handler handler) { throw new UnsupportedOperationException(); }
    @Override public int setRepeatingBurst(List<CaptureRequest> requests, CaptureCallback listener, Handler handler) { throw new UnsupportedOperationException(); }
    @Override public void stopRepeating() {}
    @Override public void abortCaptures() {}
    @Override public boolean isReprocessable() { return false; }
    @Override public Surface getInputSurface() { return null; }
    @Override public void close() {}
  }
}
