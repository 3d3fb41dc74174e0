// Stand-in for the camera device of CameraX (androidx.camera is not served): the one provider of the
// process. Its future completes at once; use cases bound to a lifecycle stay bound until they are unbound
// or the lifecycle is destroyed.
package androidx.camera.lifecycle;

import android.content.Context;
import androidx.camera.core.Camera;
import androidx.camera.core.CameraSelector;
import androidx.camera.core.UseCase;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;
import com.google.common.util.concurrent.ListenableFuture;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;

public final class ProcessCameraProvider {
  private static final ProcessCameraProvider INSTANCE = new ProcessCameraProvider();

  private final List<UseCase> bound = new ArrayList<>();
  private final List<LifecycleOwner> owners = new ArrayList<>();

  private ProcessCameraProvider() {
  }

  public static ListenableFuture<ProcessCameraProvider> getInstance(Context context) {
    return new ListenableFuture<ProcessCameraProvider>() {
      @Override public void addListener(Runnable listener, Executor executor) { executor.execute(listener); }
      @Override public boolean cancel(boolean mayInterruptIfRunning) { return false; }
      @Override public boolean isCancelled() { return false; }
      @Override public boolean isDone() { return true; }
      @Override public ProcessCameraProvider get() { return INSTANCE; }
      @Override public ProcessCameraProvider get(long timeout, TimeUnit unit) { return INSTANCE; }
    };
  }

  /**
   * The selector is ignored, the returned Camera is empty and use cases attach at once, whatever
   * the lifecycle state; CameraX picks a camera by the selector and runs it only while the
   * lifecycle is started.
   */
  public Camera bindToLifecycle(LifecycleOwner owner, CameraSelector selector, UseCase... useCases) {
    if (owner.getLifecycle().getCurrentState() == Lifecycle.State.DESTROYED) {
      throw new IllegalArgumentException("Cannot bind to a destroyed lifecycle");
    }
    if (!owners.contains(owner)) {
      owners.add(owner);
      owner.getLifecycle().addObserver((LifecycleEventObserver) (source, event) -> {
        if (event == Lifecycle.Event.ON_DESTROY) {
          owners.remove(owner);
          unbindAll();
        }
      });
    }
    for (UseCase useCase : useCases) {
      if (!bound.contains(useCase)) {
        bound.add(useCase);
        useCase.onAttach();
      }
    }
    return new Camera() {
    };
  }

  public void unbind(UseCase... useCases) {
    for (UseCase useCase : useCases) {
      if (bound.remove(useCase)) useCase.onDetach();
    }
  }

  public void unbindAll() {
    unbind(bound.toArray(new UseCase[0]));
  }
}
