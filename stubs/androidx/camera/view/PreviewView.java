// Stand-in for the camera device of CameraX (androidx.camera is not served): the view a preview shows its
// frames in. The stand-in camera's frames are plain grey: the view turns grey once a bound preview asks
// it for a surface.
package androidx.camera.view;

import android.content.Context;
import android.graphics.Color;
import android.widget.FrameLayout;
import androidx.camera.core.Preview;

public final class PreviewView extends FrameLayout {
  public PreviewView(Context context) {
    super(context);
  }

  public Preview.SurfaceProvider getSurfaceProvider() {
    // The request is ignored and no surface is ever given to it, unlike CameraX, which hands the
    // request a surface to draw into.
    return request -> setBackgroundColor(Color.GRAY);
  }
}
