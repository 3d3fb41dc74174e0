// Stand-in for the camera device of CameraX (androidx.camera is not served): a camera bound to a lifecycle.
package androidx.camera.core;

public interface Camera {
}
