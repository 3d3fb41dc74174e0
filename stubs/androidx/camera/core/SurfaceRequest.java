// Stand-in for the camera device of CameraX (androidx.camera is not served): a bound preview asks its
// surface provider for somewhere to show the frames.
package androidx.camera.core;

/**
 * Empty here, unlike CameraX's SurfaceRequest, which carries a resolution and waits for a surface.
 */
public final class SurfaceRequest {
}
