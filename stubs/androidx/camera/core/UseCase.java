// Stand-in for the camera device of CameraX (androidx.camera is not served): what a bound camera serves.
package androidx.camera.core;

public abstract class UseCase {
  private boolean attached;

  boolean isAttached() {
    return attached;
  }

  /** The provider binds the use case to its camera. */
  public void onAttach() {
    attached = true;
  }

  /** The provider unbinds the use case. */
  public void onDetach() {
    attached = false;
  }
}
