// Stand-in for the camera device of CameraX (androidx.camera is not served): a capture that failed.
package androidx.camera.core;

public class ImageCaptureException extends Exception {
  /**
   * Takes no error code, unlike CameraX's ImageCaptureException, whose constructor takes one
   * before the message.
   */
  public ImageCaptureException(String message, Throwable cause) {
    super(message, cause);
  }
}
