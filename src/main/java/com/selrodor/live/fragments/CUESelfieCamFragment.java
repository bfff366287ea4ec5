/*
 * Runs a tone-triggered selfie countdown on the front camera, then lets the user put a filter
 * image over the photo and save or share it. onCUEDataUpdate picks the first SelfieCam that
 * matches the current tone and calls startSelfieCam. That shows a countdown and, after the cam's
 * delay, starts a CaptureCountDownTimer whose finish calls takePicture. The camera controller
 * answers through onShutter and onPictureTaken, and the rotated JPEG goes to SelfieCamViewModel;
 * its photo LiveData drives onPhotoReady, and once the still loads, transitToEditMode brings in
 * the filter carousel. Save and share both export through the view model with the chosen overlay,
 * and mPictureObserver then saves, shares directly or opens the share options dialog. selfiePhoto
 * separates capture from edit mode: takePicture does nothing while it is set, and retakePhoto
 * clears it.
 */
package com.selrodor.live.fragments;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewPropertyAnimator;
import android.view.ViewStub;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.core.util.Pair;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SnapHelper;
import androidx.recyclerview.widget.LinearSnapHelper;

import ccue.AnalyticsEvent;
import ccue.Analytics;
import ccue.AppLogger;
import kotlin.jvm.functions.Function1;
import ccue.CameraController;
import kotlin.collections.CollectionsKt;
import androidx.core.content.ContextCompat;
import ccue.ImageLoader;
import kotlin.jvm.internal.Lambda;
import ccue.PermissionHelper;
import kotlin.jvm.internal.Intrinsics;
import ccue.ResourceUtils;
import ccue.SelfieCamUtils;
import ccue.SelfieCamViewModel;
import ccue.ToneTriggerUtils;
import kotlin.Unit;

import com.selrodor.cue.R;
import com.selrodor.live.SelfieCamListener;
import com.selrodor.live.model.CUEData;
import com.selrodor.live.model.CUEServices;
import com.selrodor.live.model.CUETone;
import com.selrodor.live.model.selfiecam.Filter;
import com.selrodor.live.model.selfiecam.SelfieCam;
import com.selrodor.live.utils.LiveDataUtils;
import com.selrodor.live.view.AutoFitTextureView;
import com.google.android.material.snackbar.Snackbar;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Gets capture callbacks as a CameraController.PictureListener and the entry picked in the share
 * options dialog as its selection listener.
 */
@Keep
public final class CUESelfieCamFragment extends BaseCameraFragment implements
   CameraController.PictureListener, ShareOptionsDialogFragment.ShareOptionSelectionListener
{
   private static final String TAG = "CUESelfieCamFragment";

   /**
    * Preview aspect ratio set on the texture view in onCreateView: 4 wide by 5 high, a portrait
    * frame.
    */
   private static final int CAMERA_ASPECT_RATIO_WIDTH = 4;
   private static final int CAMERA_ASPECT_RATIO_HEIGHT = 5;
   /**
    * Tick interval in milliseconds for CaptureCountDownTimer. It is package-private so that class
    * can read it. At 25 ms the one-decimal text is refreshed several times per tenth of a second.
    */
   static final int COUNT_DOWN_INTERVAL = 25;
   /**
    * Countdown length in milliseconds that retakePhoto uses. It does not depend on the tone's
    * timing.
    */
   private static final int RETAKE_PREPARE_DURATION = 5000;

   /**
    * Export types passed to SelfieCamViewModel.exportPhoto. They come back as the first element of
    * the pair mPictureObserver gets and choose save or share handling there.
    */
   private static final String PICTURE_TYPE_SHARE = "share";
   private static final String PICTURE_TYPE_SAVE = "save";

   /**
    * Request codes for the permission check and for the share started in shareVia.
    */
   private static final int REQUEST_PERMISSIONS = 4;
   private static final int REQUEST_SHARE = 5;
   private static final int SHUTTER_ANIMATION_DURATION = 1000;

   private static final long TRANSITION_DURATION = 300;
   private static final String SHARE_OPTION_DIALOG_TAG = "tag:share_options";

   public static final Companion companion = new Companion();

   /**
    * The filter panel and its five buttons, added once when the panel is inflated. onPhotoReady
    * shows them and retakePhoto hides them. The list is empty until the first edit mode, so those
    * loops do nothing before then.
    */
   private final List<View> filterLayoutControls = new ArrayList<>(5);

   /**
    * Runs the delayed countdown start posted by startSelfieCam; onStop removes whatever is still
    * pending.
    */
   private final Handler mMainHandler = new Handler(Looper.getMainLooper());

   @Nullable
   private SelfieCamListener mListener;
   private AutoFitTextureView cameraView;
   private View mCameraLayout;
   /**
    * Package-private because CaptureCountDownTimer writes the remaining time into it and hides it.
    */
   TextView mCountDownView;
   private SelfieCamViewModel mSelfieCamViewModel;
   private TextView mTitleView;
   private View mRootContainer;
   /**
    * Uri of the last picture saved or shared, set by mPictureObserver and shareVia.
    */
   private Uri mResult;
   private SelfieCam mSelfieCam;
   private CountDownTimer mCountDownTimer;
   private ViewStub mFiltersStub;
   private View mFiltersLayout;
   private ImageView mBottomImageView;
   private String mShareText;
   /**
    * Set by mShareObserver when the view model reports a share path, and cleared by forwardTo.
    * Together with mLeftToShare it decides whether onResume opens the forwarding URL.
    */
   private boolean mForwardingEnabled;
   /**
    * True from onStop until the next onResume, which marks that the fragment was hidden, for
    * example by a share chooser.
    */
   private boolean mLeftToShare;
   private RecyclerView filtersList;
   private FilterAdapter filtersAdapter;
   private SnapHelper filtersSnapHelper;
   private ImageView filterImage;
   private ImageView selfieImage;
   private View shutterView;
   /**
    * The captured photo being edited, or null while capturing. takePicture only shoots when it is
    * null, and save and share refuse to export without it.
    */
   private SelfieCamUtils.SavedImage selfiePhoto;

   /**
    * Overlay source of the filter last applied, null or empty when there is none. It stops the
    * same overlay from being reloaded on every scroll callback and is passed as the overlay to
    * exportPhoto.
    */
   private String mLastUsedSource;

   /**
    * Front camera; retakePhoto also passes this to openCamera and setupPreview.
    */
   @Override
   public int getCameraType() {
      return Camera.CameraInfo.CAMERA_FACING_FRONT;
   }

   @Override
   public boolean isCaptureEnabled() {
      return true;
   }

   @Override
   public boolean hasAutoFocus() {
      return true;
   }

   @Override
   public boolean isRunning() {
      return false;
   }

   @Override
   public boolean isToneRequired() {
      return true;
   }

   @Override
   public boolean onBackPressedPopToLightShow() {
      return false;
   }

   /**
    * Gets each processed photo from the view model, which follows from processPictureData in
    * onPictureTaken.
    */
   private final Observer<SelfieCamUtils.SavedImage> mPhotoObserver = new Observer<SelfieCamUtils.SavedImage>() {
      @Override
      public void onChanged(SelfieCamUtils.SavedImage photo)
      {
         Intrinsics.checkNotNullParameter(photo, "photo");

         onPhotoReady(photo);
      }
   };

   /**
    * A non-null share path only arms forwarding; the forwarding itself waits until the fragment
    * comes back in onResume.
    */
   private final Observer<String> mShareObserver = new Observer<String>() {
      @Override
      public void onChanged(String path)
      {
         if (path == null) {
            return;
         }

         if (getActivity() == null) {
            return;
         }

         mForwardingEnabled = true;
      }
   };

   /**
    * Handles the result of exportPhoto, a pair of the export type and the picture uri it produced.
    * A missing type or uri is reported as an error and dropped.
    */
   private final Observer<Pair<String, Uri>> mPictureObserver = new Observer<Pair<String, Uri>>() {
      @Override
      public void onChanged(Pair<String, Uri> result)
      {
         if (result == null) {
            return;
         }

         final FragmentActivity activity = getActivity();

         if (activity == null) {
            return;
         }

         String type = result.first;

         if (type == null) {
            Analytics.reportError(requireContext(), "Selfiecam: No type is defined");
            return;
         }

         Uri uri = result.second;

         if (uri == null) {
            Analytics.reportError(requireContext(), "Selfiecam: No picture created");
            return;
         }

         // Share: demo tones share at once, and other tones get the options dialog, whose choice
         // comes back in onShareOptionSelected.
         if (Intrinsics.areEqual(type, PICTURE_TYPE_SHARE)) {
            if (getTone().isDemo()) {
               // Ignore Video Board for demo
               shareVia(uri);
            } else {
               getChildFragmentManager().beginTransaction()
                  .add(ShareOptionsDialogFragment.Companion.createInstance(uri, mShareText), SHARE_OPTION_DIALOG_TAG)
                  .commit();
            }
         } else if (Intrinsics.areEqual(type, PICTURE_TYPE_SAVE)) {
            // Save: the exported picture is stored with the cam's share text. If savePicture
            // returns null, the snackbar shows the generic error message instead of the open
            // action.
            Uri fileUri = SelfieCamUtils.savePicture(activity, uri,
               mSelfieCam != null ? mSelfieCam.getShareText() : null);
            mResult = fileUri;

            displayPictureSavedMessage(fileUri);
         }
      }
   };

   /**
    * Returns PermissionHelper's answer for the given permissions, passing this fragment's
    * permission controller, requestByFragment and REQUEST_PERMISSIONS through. Callers stop when
    * it is false.
    */
   private boolean checkPermissionsGranted(@NonNull String[] permissions, boolean requestByFragment)
   {
      return PermissionHelper.INSTANCE.checkPermissions(this, getPermissionController(), permissions, requestByFragment,
         REQUEST_PERMISSIONS);
   }

   private void displayPictureSavedMessage(Uri uri)
   {
      // A null uri means saving failed, so a short error snackbar is shown; otherwise a long
      // snackbar offers to open the saved picture.
      if (uri == null) {
         Snackbar.make(mRootContainer, getString(R.string.cue_generic_error_message), Snackbar.LENGTH_SHORT)
            .show();
      } else {
         Snackbar.make(mRootContainer, getString(R.string.selfie_cam_open_saved_message), Snackbar.LENGTH_LONG)
            .setAction(R.string.selfie_cam_open_saved_picture, new View.OnClickListener() {
               @Override
               public void onClick(View v)
               {
                  SelfieCamUtils.INSTANCE.viewPicture(mRootContainer.getContext(), uri);
               }
            })
            .show();
      }
   }

   private void displayPictureSentToVideoBoardMessage()
   {
      Snackbar.make(mRootContainer, getString(R.string.selfie_cam_share_to_video_board_message), Snackbar.LENGTH_LONG)
         .show();
   }

   /**
    * Opens the cam's forwarding URL after a share. An empty or missing URL does nothing.
    */
   private void forwardTo()
   {
      SelfieCam selfieCam = mSelfieCam;

      if (selfieCam == null) {
         return;
      }

      // Cleared before any check, so one share signal forwards at most once, even when the cam has
      // no URL.
      mForwardingEnabled = false;

      String url = selfieCam.getForwardingURL();

      if (url == null) {
         return;
      }

      if (TextUtils.isEmpty(url)) {
         return;
      }

      String title = selfieCam.getForwardingTitle();
      String message = selfieCam.getForwardingBody();

      // With no title and no body the URL opens at once. Otherwise a dialog with them is shown
      // first, and the URL opens only on its positive button.
      if (TextUtils.isEmpty(title) && TextUtils.isEmpty(message)) {
         SelfieCamUtils.INSTANCE.openUrl(requireContext(), url);
      } else {
         new AlertDialog.Builder(requireContext())
            .setTitle(title)
            .setMessage(message)
            .setPositiveButton(R.string.selfie_cam_forwarding_dialog_open, new DialogInterface.OnClickListener() {
               @Override
               public void onClick(DialogInterface dialogInterface, int i)
               {
                  SelfieCamUtils.INSTANCE.openUrl(requireContext(), url);
               }
            })
            .show();
      }
   }

   /**
    * Pops every entry of the parent back stack, down to and including the first one, and runs the
    * pop at once. It needs at least one entry, because getBackStackEntryAt(0) throws on an empty
    * stack.
    */
   private void goBack()
   {
      FragmentManager fragmentManager = getParentFragmentManager();
      FragmentManager.BackStackEntry backStackEntry = fragmentManager.getBackStackEntryAt(0);
      fragmentManager.popBackStack(backStackEntry.getId(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
      fragmentManager.executePendingTransactions();
   }

   private void inflateFiltersLayout()
   {
      if (!isAdded()) {
         return;
      }

      // A ViewStub can inflate only once, and filterLayoutControls must not get the controls
      // twice, so later edit modes reuse this panel.
      if (mFiltersLayout != null) {
         return;
      }

      final Context context = requireContext();

      View view = mFiltersStub.inflate();

      mFiltersLayout = view;

      // Starts transparent; transitToEditMode fades it in after inflating it.
      view.setAlpha(0.0f);

      filtersList = view.findViewById(R.id.selfie_cam_filters_recycler_view);

      View.OnClickListener onSaveClickListener = new View.OnClickListener() {
         @Override
         public void onClick(View view)
         {
            savePicture();
         }
      };

      View saveIcon = view.findViewById(R.id.selfie_cam_filters_save_icon);
      saveIcon.setOnClickListener(onSaveClickListener);

      View saveText = view.findViewById(R.id.selfie_cam_filters_save_text);
      saveText.setOnClickListener(onSaveClickListener);

      View.OnClickListener onRetakeClickListener = new View.OnClickListener() {
         @Override
         public void onClick(View view)
         {
            retakePhoto();
         }
      };

      View retakeIcon = view.findViewById(R.id.selfie_cam_filters_retake_icon);
      retakeIcon.setOnClickListener(onRetakeClickListener);

      View retakeText = view.findViewById(R.id.selfie_cam_filters_retake_text);
      retakeText.setOnClickListener(onRetakeClickListener);

      final View shareButton = view.findViewById(R.id.selfie_cam_filters_share_button);
      shareButton.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View view)
         {
            sharePicture();
         }
      });

      // The panel itself goes in with its buttons, so one loop shows or hides the whole edit UI.
      filterLayoutControls.add(view);

      filterLayoutControls.add(saveIcon);
      filterLayoutControls.add(saveText);
      filterLayoutControls.add(retakeIcon);
      filterLayoutControls.add(retakeText);
      filterLayoutControls.add(shareButton);

      RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);

      filtersList.setLayoutManager(layoutManager);

      filtersSnapHelper = new LinearSnapHelper();

      filtersSnapHelper.attachToRecyclerView(filtersList);

      filtersList.setAdapter(filtersAdapter);

      // Starts in the middle of the endless list on its last entry, the no-filter item, so the
      // user can scroll either way.
      int scrollPosition = filtersAdapter.getMiddlePosition();

      filtersList.scrollToPosition(scrollPosition);

      // scrollToPosition only brings the item into view. Once it is laid out,
      // ScrollToPositionListener snaps it to the center without animation.
      ViewTreeObserver observer = filtersList.getViewTreeObserver();
      observer.addOnGlobalLayoutListener(new ScrollToPositionListener(layoutManager, scrollPosition, this, observer));

      // Every scroll picks again the filter whose view the snap helper finds nearest the center;
      // onFilterSelected ignores repeats of the same source.
      filtersList.addOnScrollListener(new RecyclerView.OnScrollListener() {
         @Override
         public void onScrolled(RecyclerView recyclerView, int dx, int dy)
         {
            Intrinsics.checkNotNullParameter(recyclerView, "recyclerView");

            View centerView = filtersSnapHelper.findSnapView(layoutManager);

            if (centerView == null) {
               return;
            }

            int position = filtersList.getChildAdapterPosition(centerView);

            onFilterSelected(position);
         }
      });
   }

   /**
    * Shows the overlay for the filter at an adapter position. A source that names a drawable
    * resource loads from that resource, any other non-empty source loads through ImageLoader, and
    * an empty source hides the overlay.
    */
   private void onFilterSelected(int position)
   {
      String source = filtersAdapter.getFilter(position).getUrl();

      // A null last source never counts as a match, so the no-filter item runs again each time,
      // which only clears the overlay.
      if (mLastUsedSource != null && Intrinsics.areEqual(mLastUsedSource, source)) {
         return;
      }

      ImageView imageView = filterImage;

      if (TextUtils.isEmpty(source)) {
         imageView.setImageDrawable(null);
         imageView.setVisibility(View.GONE);
      } else {
         Context context = requireContext();
         int resId = ResourceUtils.getDrawableId(context, source);

         if (resId > 0) {
            imageView.setImageDrawable(ContextCompat.getDrawable(requireContext(), resId));
         } else {
            ImageLoader.loadImage(imageView, source);
         }

         imageView.setVisibility(View.VISIBLE);
      }

      mLastUsedSource = source;
   }

   private void onPhotoReady(final SelfieCamUtils.SavedImage photo)
   {
      if (getActivity() == null) {
         return;
      }

      AppLogger.INSTANCE.warn(TAG, "onPhotoReady " + photo, null);

      selfiePhoto = photo;

      ImageView imageView = selfieImage;

      // Edit mode waits for this load: EditModeCallback calls transitToEditMode only when the
      // loader reports success.
      ImageLoader.loadImage(imageView, photo.getUri(), new EditModeCallback());

      imageView.setVisibility(View.VISIBLE);

      // Mirrors the still horizontally.
      imageView.setScaleX(-1.0f);

      // After a retake the panel already exists and its controls come back here. On the first
      // photo the list is still empty and the panel appears through transitToEditMode.
      for (View control : filterLayoutControls) {
         control.setVisibility(View.VISIBLE);
      }
   }

   /**
    * Cancels any running timer and hides the countdown; it also works when no timer is running.
    */
   private void resetCountDown()
   {
      if (mCountDownTimer != null) {
         mCountDownTimer.cancel();
      }

      mCountDownTimer = null;
      mCountDownView.setVisibility(View.GONE);
   }

   /**
    * Leaves edit mode for a new capture: hides the panel and the still, reopens the camera and
    * preview, and starts a fixed 5 s countdown. Clearing selfiePhoto is what lets takePicture
    * shoot again.
    */
   private void retakePhoto()
   {
      for (View control : filterLayoutControls) {
         control.setVisibility(View.GONE);
      }

      selfiePhoto = null;

      selfieImage.setVisibility(View.GONE);

      cameraView.setVisibility(View.VISIBLE);

      CameraController controller = getCameraController();

      Context context = requireContext();

      controller.openCamera(context, getCameraType(), isCaptureEnabled(), hasRecorder());

      SurfaceTexture surfaceTexture = cameraView.getSurfaceTexture();

      // With no surface texture yet, the camera is open but no preview and no countdown start.
      if (surfaceTexture == null) {
         return;
      }

      int width = cameraView.getWidth();
      int height = cameraView.getHeight();

      controller.setupPreview(surfaceTexture, textureView, width, height, true, getCameraType());

      controller.startPreview();

      startCountDown(RETAKE_PREPARE_DURATION);
   }

   private void savePicture()
   {
      // Needs storage permission first. The export then carries the chosen overlay, and
      // mPictureObserver saves the result.
      if (!checkPermissionsGranted(PermissionHelper.INSTANCE.getStoragePermissions(), true)) {
         return;
      }

      if (selfiePhoto == null) {
         AppLogger.INSTANCE.warn(TAG, "Photo is not ready", null);
         return;
      }

      mSelfieCamViewModel.exportPhoto(PICTURE_TYPE_SAVE, selfiePhoto.getUri(), mLastUsedSource);
   }

   /**
    * Scrolls the carousel by the snap helper's distance from the child to its snap position, which
    * centers it. The scroll is smooth for taps and instant for the first placement. It does
    * nothing before a layout manager is set or when the helper gives no distance.
    */
   void scrollToFilterPosition(@NonNull final View child, boolean smooth)
   {
      RecyclerView.LayoutManager layoutManager = filtersList.getLayoutManager();

      if (layoutManager == null) {
         return;
      }

      int[] distance = filtersSnapHelper.calculateDistanceToFinalSnap(layoutManager, child);

      if (distance == null) {
         return;
      }

      if (smooth) {
         filtersList.smoothScrollBy(distance[0], distance[1]);
      } else {
         filtersList.scrollBy(distance[0], distance[1]);
      }
   }

   private void sharePicture()
   {
      // Without a held photo there is nothing to export, so a tap before capture only logs.
      if (selfiePhoto == null) {
         AppLogger.INSTANCE.warn(TAG, "Photo is not ready", null);
         return;
      }

      mSelfieCamViewModel.exportPhoto(PICTURE_TYPE_SHARE, selfiePhoto.getUri(), mLastUsedSource);
   }

   /**
    * Hands the picture to SelfieCamUtils.sharePicture with REQUEST_SHARE. Only when that returns a
    * uri does it report the forwarding URL to the view model, keep the uri in mResult and tell the
    * listener.
    */
   private void shareVia(Uri uri)
   {
      final SelfieCam selfieCam = mSelfieCam;

      Uri sharedPicture = SelfieCamUtils.INSTANCE.sharePicture(this, uri, "", selfieCam != null ? selfieCam.getShareText() : null, REQUEST_SHARE);

      if (sharedPicture == null) {
         return;
      }

      final SelfieCamViewModel viewModel = mSelfieCamViewModel;

      String forwardingUrl = null;

      if (selfieCam != null) {
         forwardingUrl = selfieCam.getForwardingURL();
      }

      viewModel.reportForwardingUrl(forwardingUrl);

      mResult = sharedPicture;

      final SelfieCamListener listener = mListener;

      if (listener != null) {
         listener.onSelfieCamResult(sharedPicture);
      }
   }

   private void startCountDown(final long duration)
   {
      // Only one timer runs at a time. The previous one is cancelled before the new
      // CaptureCountDownTimer starts, and that timer's finish takes the picture.
      resetCountDown();

      mCountDownView.setVisibility(View.VISIBLE);

      mCountDownTimer = new CaptureCountDownTimer(duration, this).start();
   }

   /**
    * endTime is the absolute wall-clock time in milliseconds at which the countdown ends and the
    * picture is taken.
    */
   private void startSelfieCam(final SelfieCam selfieCam, final long endTime)
   {
      // Kept for sharing and forwarding, and for the restart check in onCUEDataUpdate.
      mSelfieCam = selfieCam;

      // Demo tones are logged under a separate event name, with the tone's trigger attached.
      String event = getTone().isDemo() ? "selfie_cam_demo" : "selfie_cam";

      Analytics.logEvent(requireContext(), new AnalyticsEvent.EventBuilder(event)
         .put("trigger", getTone().getTrigger())
         .build());

      SelfieCamListener listener = mListener;

      if (listener != null) {
         listener.onSelfieCamStarted(getTone());
      }

      // Cancels a countdown left from an earlier update before the new one is scheduled.
      resetCountDown();

      AppLogger.INSTANCE.info(TAG, "Start SelfieCam: " + selfieCam.getService().getId(), null);

      mTitleView.setText(selfieCam.getTitleText());

      String url = selfieCam.getBottomImageUrl();

      // The bottom image is resolved like a filter overlay: a drawable resource name first,
      // otherwise loaded as a URL; an empty value clears it.
      if (TextUtils.isEmpty(url)) {
         mBottomImageView.setImageDrawable(null);
      } else {
         Context context = requireContext();

         int resId = ResourceUtils.getDrawableId(context, url);

         if (resId > 0) {
            ImageLoader.loadResource(mBottomImageView, resId);
         } else {
            ImageLoader.loadImage(mBottomImageView, url);
         }
      }

      CameraController controller = getCameraController();

      controller.startPreview();

      Context context = requireContext();

      // A tap only centers the tapped item. The scroll listener set in inflateFiltersLayout then
      // picks its filter.
      View.OnClickListener filterClickListener = new View.OnClickListener() {
         @Override
         public void onClick(View view)
         {
            int position = filtersList.getChildAdapterPosition(view);

            AppLogger.INSTANCE.debug(TAG, "position=" + position, null);

            AppLogger.INSTANCE.debug(TAG, "title=" + filtersAdapter.getFilterName(position), null);

            //noinspection ConstantConditions
            scrollToFilterPosition(view, true);
         }
      };

      // A new adapter is built on each start. inflateFiltersLayout attaches whichever adapter
      // exists when the panel is first inflated.
      filtersAdapter = new FilterAdapter(context, selfieCam, filterClickListener);

      // Example: with endTime 8000 ms from now, "8.0" is shown immediately. With a delay of 3000
      // ms, the timer then starts with about 5000 ms left.
      long countDownDuration = endTime - System.currentTimeMillis();

      mCountDownView.setText(companion.formatSeconds(countDownDuration));
      mCountDownView.setVisibility(View.VISIBLE);

      // After the cam's delay, the real timer starts with the remaining time worked out again, so
      // the delay does not push endTime back. onStop removes this runnable if it has not run yet.
      mMainHandler.postDelayed(new Runnable() {
         @Override
         public void run()
         {
            startCountDown(endTime - System.currentTimeMillis());
         }
      }, selfieCam.getDelay());
   }

   /**
    * Ignored while a photo is held, so a late timer finish during edit mode does not shoot again.
    * CaptureCountDownTimer calls it from a background executor.
    */
   void takePicture()
   {
      if (selfiePhoto == null) {
         getCameraController().takePicture(this);
      }
   }

   private void transitToEditMode()
   {
      AppLogger.INSTANCE.warn(TAG, "transitToEditMode", null);

      cameraView.setVisibility(View.GONE);

      // After a retake the panel exists and onPhotoReady has already shown it, so only the camera
      // view is hidden.
      if (mFiltersLayout != null) {
         return;
      }

      View view = mTitleView;

      int titleHeight = view.getHeight();

      // Slides the camera layout up by the title's height while the bottom image fades out
      // alongside it.
      float translation = -titleHeight;

      mCameraLayout.animate()
         .translationY(translation)
         .setDuration(TRANSITION_DURATION)
         .setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation)
            {
               Intrinsics.checkNotNullParameter(animation, "animation");

               // The fragment may have been removed during the animation, and requireContext in
               // inflateFiltersLayout would then throw.
               if (!isAdded()) {
                  return;
               }

               View imageView = mBottomImageView;

               imageView.setVisibility(View.GONE);

               View titleView = mTitleView;

               titleView.setVisibility(View.GONE);

               View cameraLayout = mCameraLayout;

               // The slide is undone once the title is gone.
               cameraLayout.setTranslationY(0.0f);

               inflateFiltersLayout();

               View view = mFiltersLayout;

               if (view == null) {
                  return;
               }

               // The panel fades in over the same duration; EditModeAnimationListener tells the
               // camera controller when it ends.
               view.animate()
                  .alpha(1.0f)
                  .setDuration(TRANSITION_DURATION)
                  .setListener(new EditModeAnimationListener(CUESelfieCamFragment.this))
                  .start();
            }
         })
         .start();

      mBottomImageView.animate()
         .alpha(0.0f)
         .setDuration(TRANSITION_DURATION)
         .start();
   }

   public void onActivityCreated(@Nullable Bundle savedInstanceState)
   {
      super.onActivityCreated(savedInstanceState);

      // The view model is scoped to this fragment. Its photo, picture and share streams feed the
      // three observers, with this fragment as their lifecycle owner.
      mSelfieCamViewModel = new ViewModelProvider(this).get(SelfieCamViewModel.class);

      LiveDataUtils.reObserve(mSelfieCamViewModel.getPhotoLiveData(), this, mPhotoObserver);

      LiveDataUtils.reObserve(mSelfieCamViewModel.getPictureLiveData(), this, mPictureObserver);

      LiveDataUtils.reObserve(mSelfieCamViewModel.getShareLiveData(), this, mShareObserver);
   }

   public void onAttach(@NonNull Context context)
   {
      Intrinsics.checkNotNullParameter(context, "context");

      super.onAttach(context);

      // The listener is taken only when the host implements SelfieCamListener; otherwise start and
      // result events go nowhere.
      if (context instanceof SelfieCamListener) {
         mListener = (SelfieCamListener)context;
      }
   }

   public boolean onBackPressed()
   {
      // Always consumes the back press by leaving through the whole back stack.
      goBack();
      return true;
   }

   /**
    * On each data update, finds the first selfie cam whose trigger matches the current tone and
    * starts it with an end time taken from the tone. No services, no cams, no camera permission or
    * no match leave the state as it was.
    */
   public void onCUEDataUpdate(@NonNull CUEData cueData)
   {
      Intrinsics.checkNotNullParameter(cueData, "cueData");

      super.onCUEDataUpdate(cueData);

      CUEServices services = cueData.getServices();

      if (services == null) {
         return;
      }

      List<SelfieCam> selfieCams = services.getSelfieCams();

      if (selfieCams != null) {
         if (!checkPermissionsGranted(PermissionHelper.INSTANCE.getCameraPermissions(), false)) {
            return;
         }

         // Passed to the share options dialog when a non-demo picture is shared.
         mShareText = cueData.getShareToVideoboardText();

         CUETone tone = getTone();

         String trigger = tone.getTrigger();

         Intrinsics.checkNotNullExpressionValue(trigger, "getTrigger(...)");

         final Iterator<SelfieCam> iterator = selfieCams.iterator();

         SelfieCam selfieCam;

         while (true) {
            if (!iterator.hasNext()) {
               return;
            }

            selfieCam = iterator.next();

            ToneTriggerUtils utils = ToneTriggerUtils.INSTANCE;

            Intrinsics.checkNotNull(tone);

            if (utils.matchesTone(selfieCam, tone)) {
               break;
            }
         }

         // The offset depends on the cam, the trigger and the tone's detection latency. Example:
         // timestamp 100000, offset 2000 and duration 8000 give endTime 106000.
         long triggerOffset = ToneTriggerUtils.getTriggerTime(selfieCam, trigger, tone.getDetectionLatency());

         long endTime = tone.getTimestamp() - triggerOffset + selfieCam.getDuration();

         // Starts again on each update until a photo is taken, so a countdown that onStop
         // stopped goes on after the return; a photo being edited is left as it is.
         if (mSelfieCam == null || selfiePhoto == null) {
            startSelfieCam(selfieCam, endTime);
         }
      }
   }

   public View onCreateView(
      @NonNull LayoutInflater inflater,
      @Nullable ViewGroup container,
      @Nullable Bundle savedInstanceState)
   {
      Intrinsics.checkNotNullParameter(inflater, "inflater");

      View view = inflater.inflate(R.layout.cue_fragment_selfie_cam, container, false);

      Intrinsics.checkNotNull(view);

      mRootContainer = view;

      View layout = view.findViewById(R.id.selfie_cam_camera_layout);

      Intrinsics.checkNotNullExpressionValue(layout, "findViewById(...)");

      mCameraLayout = layout;

      View title = view.findViewById(R.id.selfie_cam_title_view);

      Intrinsics.checkNotNullExpressionValue(title, "findViewById(...)");

      mTitleView = (TextView)title;

      View textureView = view.findViewById(R.id.cue_texture_view);

      Intrinsics.checkNotNullExpressionValue(textureView, "findViewById(...)");

      cameraView = (AutoFitTextureView)textureView;

      View countDownView = view.findViewById(R.id.selfie_cam_count_down_view);

      Intrinsics.checkNotNullExpressionValue(countDownView, "findViewById(...)");

      mCountDownView = (TextView)countDownView;

      View bottomImageView = view.findViewById(R.id.selfie_cam_bottom_image_view);

      Intrinsics.checkNotNullExpressionValue(bottomImageView, "findViewById(...)");

      mBottomImageView = (ImageView)bottomImageView;

      View filterStubView = view.findViewById(R.id.selfie_cam_filters_stub);

      Intrinsics.checkNotNullExpressionValue(filterStubView, "findViewById(...)");

      mFiltersStub = (ViewStub)filterStubView;

      View filtersImageView = view.findViewById(R.id.selfie_cam_filters_image);

      Intrinsics.checkNotNullExpressionValue(filtersImageView, "findViewById(...)");

      filterImage = (ImageView)filtersImageView;

      View selfieImageView = view.findViewById(R.id.selfie_cam_image);

      Intrinsics.checkNotNullExpressionValue(selfieImageView, "findViewById(...)");

      selfieImage = (ImageView)selfieImageView;

      View shutterTarget = view.findViewById(R.id.selfie_cam_shutter_view);

      Intrinsics.checkNotNullExpressionValue(shutterTarget, "findViewById(...)");

      shutterView = shutterTarget;

      mBottomImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);

      // Fixes the preview to a 4:5 portrait ratio.
      cameraView.setAspectRatio(CAMERA_ASPECT_RATIO_WIDTH, CAMERA_ASPECT_RATIO_HEIGHT);

      return view;
   }

   public void onDetach()
   {
      // Dropped so no callback reaches an activity this fragment has left.
      mListener = null;

      super.onDetach();
   }

   public void onPictureTaken(@NonNull byte[] jpeg, int jpegDisplayRotation, int sensorOrientation)
   {
      Intrinsics.checkNotNullParameter(jpeg, "jpeg");

      // Adds 180 degrees only when jpegDisplayRotation is 90 or 270. Example: sensorOrientation 270
      // with jpegDisplayRotation 90 gives (270 + 180) % 360 = 90, while with 0 it stays 270.
      int rotationOffset = jpegDisplayRotation == 90 || jpegDisplayRotation == 270 ? 180 : 0;

      // Normalised into 0 to 359 before it is logged and passed on.
      int rotation = (sensorOrientation + rotationOffset) % 360;

      AppLogger.INSTANCE.info(TAG, "onPictureTaken: rotation=" + rotation, null);

      // The view model gets the raw JPEG with this rotation; its photo result comes back through
      // mPhotoObserver.
      mSelfieCamViewModel.processPictureData(jpeg, rotation);
   }

   public void onResume()
   {
      super.onResume();

      // Camera permission is checked again on every resume, without requesting it from this
      // fragment.
      checkPermissionsGranted(PermissionHelper.INSTANCE.getCameraPermissions(), false);

      // Forwards only after a stop and a reported share path. mLeftToShare is cleared either way.
      if (mLeftToShare && mForwardingEnabled) {
         if (mSelfieCam != null) {
            forwardTo();
         }
      }

      mLeftToShare = false;
   }

   public void onShareOptionSelected(int pos, @NonNull Uri uri)
   {
      Intrinsics.checkNotNullParameter(uri, "uri");

      // Position 0 sends the picture to the video board for this tone and confirms with a
      // snackbar, 1 shares through the system, and any other position is ignored.
      if (pos != 0) {
         if (pos == 1) {
            shareVia(uri);
         }
      } else {
         int toneId = getTone().getId();

         mSelfieCamViewModel.sendToVideoBoard(toneId, uri);

         displayPictureSentToVideoBoardMessage();
      }
   }

   /**
    * Flashes a full overlay that fades out over one second when the shutter fires.
    */
   public void onShutter()
   {
      AppLogger.INSTANCE.info(TAG, "onShutter", null);

      View view = shutterView;

      view.setVisibility(View.VISIBLE);
      view.setAlpha(1.0f);

      ViewPropertyAnimator animator =
         view.animate().alpha(0.0f).withLayer().setDuration(SHUTTER_ANIMATION_DURATION);

      animator.setListener(new AnimatorListenerAdapter() {
         @Override
         public void onAnimationEnd(Animator animation)
         {
            Intrinsics.checkNotNullParameter(animation, "animation");

            View view = shutterView;
            view.setVisibility(View.GONE);
         }
      });
   }

   public void onStop()
   {
      // Stops the countdown and any pending delayed start, so no picture is taken while stopped,
      // and marks mLeftToShare for onResume.
      resetCountDown();
      mMainHandler.removeCallbacksAndMessages(null);
      mLeftToShare = true;
      super.onStop();
   }

   @Keep
   public static final CUESelfieCamFragment newInstance(@NonNull CUETone tone)
   {
      return companion.newInstance(tone);
   }

   /**
    * Callback given to ImageLoader.loadImage and called with a Boolean load result. Only true
    * enters edit mode, and Unit is returned as Function1 requires.
    */
   private final class EditModeCallback extends Lambda implements Function1 {

      EditModeCallback()
      {
         super(1);
      }

      @Override
      public Object invoke(Object object)
      {
         this.onResult((Boolean)object);
         return Unit.INSTANCE;
      }

      public void onResult(boolean ready)
      {
         if (ready) {
            transitToEditMode();
         }
      }
   }

   public static final class Companion
   {
      public Companion() {}

      /**
       * Seconds with one decimal in the default locale. For example, 1234 ms gives "1.2", with a
       * comma as separator in locales that use one.
       */
      public final String formatSeconds(long millis)
      {
         return String.format("%.1f", millis / 1000f);
      }

      @Keep
      public final CUESelfieCamFragment newInstance(@NonNull CUETone tone)
      {
         Intrinsics.checkNotNullParameter(tone, "tone");

         CUESelfieCamFragment fragment = new CUESelfieCamFragment();

         Bundle args = new Bundle(1);

         // The tone goes into the arguments under "cue:tone", which are kept when the fragment is
         // recreated.
         args.putParcelable("cue:tone", tone);

         fragment.setArguments(args);

         return fragment;
      }
   }

   /**
    * Endless horizontal list of filter names: the cam's filters followed by one no-filter entry,
    * repeated by taking the position modulo their count.
    */
   public static final class FilterAdapter extends RecyclerView.Adapter {

      public final View.OnClickListener clickListener;
      public final LayoutInflater inflater;
      public final List<Filter> filters;
      public final boolean hasNoFilterItem;

      public FilterAdapter(Context context, SelfieCam selfieCam, View.OnClickListener listener)
      {
         super();

         Intrinsics.checkNotNullParameter(context, "context");

         Intrinsics.checkNotNullParameter(selfieCam, "selfieCam");

         Intrinsics.checkNotNullParameter(listener, "listener");

         clickListener = listener;

         LayoutInflater inflater = LayoutInflater.from(context);

         Intrinsics.checkNotNullExpressionValue(inflater, "from(...)");

         this.inflater = inflater;

         hasNoFilterItem = true;

         List<Filter> filters = selfieCam.getFilters();

         List<Filter> theList = null;

         if (filters != null) {
            // Copied into a new mutable list, so adding the no-filter entry leaves the cam's own
            // list unchanged.
            theList = CollectionsKt.toMutableList(filters);
         }

         if (theList == null) {
            theList = new ArrayList<>();
         }

         this.filters = theList;

         // The no-filter entry has a null URL and is always last, which is where getMiddlePosition
         // lands.
         this.filters.add(new Filter(context.getString(R.string.selfie_cam_no_filter), null));
      }

      public int getItemCount()
      {
         // Effectively endless; getFilter wraps any position back into the list.
         return Integer.MAX_VALUE;
      }

      public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
      {
         bindFilterName((FilterViewHolder)holder, position);
      }

      /**
       * Rounds the middle position down to a multiple of the list size and then steps back one,
       * which lands on the last entry, the no-filter item. Example with three entries: 2147483647
       * / 2 = 1073741823, which is divisible by 3, so the result is 1073741822, and 1073741822 % 3
       * = 2 is the no-filter entry.
       */
      public final int getMiddlePosition()
      {
         int size = this.getItemCount();

         int position = size / 2;

         return position - position % filters.size() - (this.hasNoFilterItem ? 1 : 0);
      }

      public final Filter getFilter(int position)
      {
         // Wraps the position, so position n + 1 gives the same filter as 1 for a list of size n.
         return filters.get(position % filters.size());
      }

      @NonNull
      public final String getFilterName(int position)
      {
         String name = this.getFilter(position).getName();

         Intrinsics.checkNotNullExpressionValue(name, "getName(...)");

         return name;
      }

      public void bindFilterName(FilterAdapter.FilterViewHolder holder, int position)
      {
         Intrinsics.checkNotNullParameter(holder, "holder");

         TextView textView = holder.getTextView();

         String text = getFilterName(position);

         textView.setText(text);
      }

      public FilterAdapter.FilterViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType)
      {
         Intrinsics.checkNotNullParameter(parent, "parent");

         View view = inflater.inflate(R.layout.cue_li_selfie_cam_filter_text, parent, false);

         // Each item view gets the shared click listener, which centers the tapped item.
         view.setOnClickListener(clickListener);

         Intrinsics.checkNotNull(view);

         return new FilterViewHolder(view);
      }

      public static final class FilterViewHolder extends RecyclerView.ViewHolder {

         public final TextView textView;

         public final TextView getTextView()
         {
            return textView;
         }

         public FilterViewHolder(View itemView)
         {
            super(itemView);

            Intrinsics.checkNotNullParameter(itemView, "itemView");

            // The item layout's root must itself be a TextView, since it is cast directly.
            textView = (TextView)itemView;
         }
      }
   }
}
