package ccue;

import android.view.View;
import android.widget.FrameLayout;

/**
 * Binding of the camera status layout included in the camera controls.
 */
public final class CameraStatusBinding {
  public final FrameLayout rootView;

  private CameraStatusBinding(final FrameLayout rootView) {
    this.rootView = rootView;
  }

  public FrameLayout getRoot() {
    return rootView;
  }

  public static CameraStatusBinding bind(final View rootView) {
    return new CameraStatusBinding((FrameLayout) rootView);
  }
}
