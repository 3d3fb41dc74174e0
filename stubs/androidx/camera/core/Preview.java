// Stand-in for the camera device of CameraX (androidx.camera is not served): the view finder use case.
// Once bound it asks its surface provider for a surface.
package androidx.camera.core;

public final class Preview extends UseCase {
  public interface SurfaceProvider {
    void onSurfaceRequested(SurfaceRequest request);
  }

  private SurfaceProvider surfaceProvider;

  private Preview() {
  }

  public void setSurfaceProvider(SurfaceProvider surfaceProvider) {
    this.surfaceProvider = surfaceProvider;
    requestSurface();
  }

  @Override
  public void onAttach() {
    super.onAttach();
    requestSurface();
  }

  private void requestSurface() {
    if (isAttached() && surfaceProvider != null) {
      surfaceProvider.onSurfaceRequested(new SurfaceRequest());
    }
  }

  public static final class Builder {
    public Preview build() {
      return new Preview();
    }
  }
}
