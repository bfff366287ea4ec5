/*
 * Binds the views of the camera controls layout to typed fields so callers reach them without
 * lookups. Callers either inflate the layout through one of the two inflate methods or pass an
 * already inflated root to bind; both inflate paths end in bind, which looks up each required
 * child by ID and builds the binding only once all are found. The nested camera status layout is
 * bound through its own binding class. A missing view makes bind throw a NullPointerException
 * naming the resource, so a layout edit that removes or renames an ID fails at bind time.
 */
package ccue;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBindings;

import com.airbnb.lottie.LottieAnimationView;
import com.selrodor.cue.R;
import com.selrodor.live.view.TypefaceTextView;

public final class CameraControlsBinding {
  /**
   * Root of the inflated layout; bind casts the view it receives to FrameLayout, so the layout's
   * top element must be one.
   */
  public final FrameLayout rootView;

  /**
   * Binding for the child found under R.id.animate_include, built through CameraStatusBinding.bind
   * rather than held as a bare view.
   */
  public final CameraStatusBinding cameraStatus;

  public final TypefaceTextView cueCameraControlsModeLabel;

  public final ImageView cueLsMainCameraAction;

  public final LottieAnimationView cueLsSaveAnimation;

  public final ImageView cueLsSwitchCameraMode;

  public final ImageView cueLsSwitchFrontBackCamera;

  public final View groundView;

  /**
   * Each of the three guidelines is required; bind fails if any of them is absent.
   */
  public final Guideline guidelineLeft;

  public final Guideline guidelineRight;

  public final Guideline guidelineTop;

  public final ConstraintLayout mainLayout;

  /**
   * Only stores its arguments; bind is the path that checks every view exists before calling it.
   */
  public CameraControlsBinding(final FrameLayout rootView,
      final CameraStatusBinding cameraStatus,
      final TypefaceTextView cueCameraControlsModeLabel,
      final ImageView cueLsMainCameraAction,
      final LottieAnimationView cueLsSaveAnimation,
      final ImageView cueLsSwitchCameraMode,
      final ImageView cueLsSwitchFrontBackCamera, final View groundView,
      final Guideline guidelineLeft, final Guideline guidelineRight,
      final Guideline guidelineTop, final ConstraintLayout mainLayout) {
    this.rootView = rootView;
    this.cameraStatus = cameraStatus;
    this.cueCameraControlsModeLabel = cueCameraControlsModeLabel;
    this.cueLsMainCameraAction = cueLsMainCameraAction;
    this.cueLsSaveAnimation = cueLsSaveAnimation;
    this.cueLsSwitchCameraMode = cueLsSwitchCameraMode;
    this.cueLsSwitchFrontBackCamera = cueLsSwitchFrontBackCamera;
    this.groundView = groundView;
    this.guidelineLeft = guidelineLeft;
    this.guidelineRight = guidelineRight;
    this.guidelineTop = guidelineTop;
    this.mainLayout = mainLayout;
  }

  public FrameLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent, so nothing is attached and the root gets no layout params from a
   * parent.
   */
  public static CameraControlsBinding inflate(final LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static CameraControlsBinding inflate(final LayoutInflater inflater,
      final ViewGroup parent, final boolean attachToParent) {
    // Always inflates with attach set to false and adds the view afterwards, so the returned root
    // is the layout itself rather than the parent; parent must be non-null when attachToParent is
    // true.
    final View root = inflater.inflate(R.layout.cue_camera_controls_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static CameraControlsBinding bind(final View rootView) {
    // id holds the ID last looked up; a null lookup stops the chain, so id names the missing view
    // in the exception below.
    int id;
    id = R.id.animate_include;
    final View cameraStatus = ViewBindings.findChildViewById(rootView, id);
    if (cameraStatus != null) {
      final CameraStatusBinding binding_cameraStatus = CameraStatusBinding.bind(cameraStatus);
      id = R.id.cue_camera_controls_mode_label;
      final TypefaceTextView cueCameraControlsModeLabel = (TypefaceTextView) ViewBindings.findChildViewById(rootView, id);
      if (cueCameraControlsModeLabel != null) {
        id = R.id.cue_ls_main_camera_action;
        final ImageView cueLsMainCameraAction = (ImageView) ViewBindings.findChildViewById(rootView, id);
        if (cueLsMainCameraAction != null) {
          id = R.id.cue_ls_save_animation;
          final LottieAnimationView cueLsSaveAnimation = (LottieAnimationView) ViewBindings.findChildViewById(rootView, id);
          if (cueLsSaveAnimation != null) {
            id = R.id.cue_ls_switch_camera_mode;
            final ImageView cueLsSwitchCameraMode = (ImageView) ViewBindings.findChildViewById(rootView, id);
            if (cueLsSwitchCameraMode != null) {
              id = R.id.cue_ls_switch_front_back_camera;
              final ImageView cueLsSwitchFrontBackCamera = (ImageView) ViewBindings.findChildViewById(rootView, id);
              if (cueLsSwitchFrontBackCamera != null) {
                id = R.id.ground_view;
                final View groundView = ViewBindings.findChildViewById(rootView, id);
                if (groundView != null) {
                  id = R.id.guidelineLeft;
                  final Guideline guidelineLeft = (Guideline) ViewBindings.findChildViewById(rootView, id);
                  if (guidelineLeft != null) {
                    id = R.id.guidelineRight;
                    final Guideline guidelineRight = (Guideline) ViewBindings.findChildViewById(rootView, id);
                    if (guidelineRight != null) {
                      id = R.id.guidelineTop;
                      final Guideline guidelineTop = (Guideline) ViewBindings.findChildViewById(rootView, id);
                      if (guidelineTop != null) {
                        id = R.id.main_layout;
                        final ConstraintLayout mainLayout = (ConstraintLayout) ViewBindings.findChildViewById(rootView, id);
                        if (mainLayout != null) {
                          return new CameraControlsBinding((FrameLayout) rootView, binding_cameraStatus, cueCameraControlsModeLabel, cueLsMainCameraAction, cueLsSaveAnimation, cueLsSwitchCameraMode, cueLsSwitchFrontBackCamera, groundView, guidelineLeft, guidelineRight, guidelineTop, mainLayout);
                        }
                      }
                    }
                  }
                }
              }
            }
          }
        }
      }
    }
    // Example: if cue_ls_save_animation is absent, id still holds that ID and the message ends
    // with its full resource name.
    final String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
