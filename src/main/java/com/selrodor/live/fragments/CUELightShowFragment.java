/*
 * Runs the live light-show screen. It switches between a listening layout (logo, directions,
 * instructions button, optional section selector) and a running or capture layout. CUE data
 * updates set up the section selector, directions text and camera controls. Camera control
 * callbacks check permissions, take photos or record video through the camera controller, and then
 * resume tone listening. Score requests (code 11) register LiveData observers before submitting
 * the score. A winning result makes onLightShowEnded show a winner form, whose submission leads
 * the form-data observer to call releaseLightShow, which detaches the observers and restores the
 * listening layout.
 */
package com.selrodor.live.fragments;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Keep;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import ccue.AppExecutors;
import ccue.AppLogger;
import ccue.CameraController;
import ccue.CameraListener;
import ccue.LightShowRequest;
import ccue.InstructionsListener;
import androidx.lifecycle.Observer;
import ccue.PermissionGroups;
import ccue.PermissionSettings;
import ccue.ReviewController;
import ccue.ScoreRequest;
import ccue.ScoreViewModel;
import ccue.SectionsAdapter;
import ccue.SelfieCamUtils;
import ccue.ToastUtils;
import ccue.ViewAnimUtils;
import ccue.ViewStateUtils;

import com.airbnb.lottie.LottieAnimationView;
import com.selrodor.cue.R;
import com.selrodor.live.BuildConfig;
import com.selrodor.live.CUEController;
import com.selrodor.live.model.CUEData;
import com.selrodor.live.model.CUETone;
import com.selrodor.live.model.lightshow.LightShow;
import com.selrodor.live.repository.ScoreRepository;
import com.selrodor.live.utils.LiveDataUtils;
import com.selrodor.live.view.cameracontrols.BaseCameraControlsView;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.textfield.TextInputLayout;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@Keep
public class CUELightShowFragment extends BaseLightShowFragment {

	private static final String TAG = "CUELightShowFragment";

	/**
	 * Request code used when the fragment asks for recording permissions itself; photo permissions
	 * go through the permission controller instead and do not use it.
	 */
	private static final int REQUEST_PERMISSIONS = 4;

	/**
	 * Latest data from onCUEDataUpdate; it stays null until the first update, and
	 * hasSectionsSelector then reports no selector.
	 */
	private CUEData mCueData;

	private BaseCameraControlsView mCameraControlsView;
	private ImageView mLightShowImageBackground;
	private ImageView mLightShowImageForeground;
	private View mCameraOverlay;
	private View mLightShowColorBackground;
	private View mIconContainer;
	private View mInstructionsButton;
	private TextView mLightShowDirectionsLabel;
	private View mSectionsSelector;
	private RecyclerView mSectionsList;
	private TextView mSectionsTitle;
	private BottomSheetBehavior mSectionsBehavior;
	private SectionsAdapter mSectionsAdapter;
	private View mContentContainer;

	private View mFormView;
	private EditText mFormFullname;
	private EditText mFormEmail;
	private EditText mFormPhone;
	private TextView mSubmitForm;
	private TextInputLayout mFormFullnameLayout;
	private TextInputLayout mFormEmailLayout;
	private TextInputLayout mFormPhoneLayout;
	private TextView mWinnerMessage;
	private ViewStub mFormStub;

	/**
	 * Holds a winning score result from the winner observer until the show ends, is canceled or is
	 * released; it is set only when isWinner is true.
	 */
	private ScoreRepository.Results mScoreResult;
	/**
	 * Code of the last request seen by processRequest; onLightShowEnded passes it to the review
	 * controller, and cancel resets it to 0.
	 */
	private int mLastRequestCode = 0;
	/**
	 * True while the capture layout is active, including the one-second window after a photo;
	 * isUiBlocked reports it.
	 */
	private boolean mIsRecording;
	/**
	 * Mirrors the last non-null value delivered by the form-data observer.
	 */
	private boolean mSubmitted;

	private ScoreViewModel mScoreViewModel;

	private ReviewController mReviewController;

	/**
	 * Keeps only winning results, so a later null or non-winning value leaves an earlier winner in
	 * place.
	 */
	private final Observer<ScoreRepository.Results> mWinnerObserver = new Observer<ScoreRepository.Results>() {
		@Override
		public void onChanged(ScoreRepository.Results results) {
			onWinnerChanged(results);
		}

		public void onWinnerChanged(ScoreRepository.Results results) {
            if (results != null && results.isWinner()) {
				mScoreResult = results;
			}
		}
	};
	
	/**
	 * True means the user info was accepted, so the show is released. False re-enables the submit
	 * button so the user can retry, or releases the show when no form has been bound yet. Null
	 * values are ignored.
	 */
	private final Observer<Boolean> mFormDataObserver = new Observer<Boolean>() {
		@Override
		public void onChanged(Boolean hasData) {
			onFormDataChanged(hasData);
		}

		public void onFormDataChanged(Boolean hasData) {
            if (hasData == null) {
                return;
            }
            mSubmitted = hasData;
            if (mSubmitted) {
                releaseLightShow();
            } else if (mSubmitForm != null) {
                mSubmitForm.setEnabled(true);
            } else {
                releaseLightShow();
            }
		}
	};
	
	/**
	 * Shared by every takePicture call from CameraControlsListener.
	 */
	private CameraController.PictureListener onPictureTakenListener = new PictureCallback();

	@SuppressWarnings({ "deprecation", "unused" })
	public class PictureCallback implements CameraController.PictureListener {
		
		@Override
		public void onShutter() {
		}

		@Override
		public void onPictureTaken(byte[] data, int jpegDisplayRotation, int sensorOrientation) {
			// Combines both rotations into one angle in the 0–359 range, e.g. 270 + 180 = 450 %
			// 360 = 90, and 270 + 90 = 360 % 360 = 0.
			final int orientation = (jpegDisplayRotation + sensorOrientation) % 360;
			// The callback can arrive after the fragment has been detached, and requireContext
			// would then throw.
			if (!isAdded()) {
				return;
			}
			AppLogger.INSTANCE.debug(TAG, "Picture taken", null);
			final Context appContext = requireContext();
			// The context is captured here on the callback thread, so the background save does not
			// depend on the fragment staying attached. Preview and tone listening resume without
			// waiting for the save to finish.
			AppExecutors.getInstance().getBackgroundExecutor().execute(() -> savePicture(appContext, data, orientation));
			getCameraController().restartPreview(); // Restart preview
			restoreToneListening();
		}

		// Writes the JPEG bytes with the given orientation, then passes the resulting image URI on
		// with an empty name; a null result from the save skips that second step.
		public static void savePicture(Context context, byte[] data, int jpegOrientation) {
			SelfieCamUtils.SavedImage image = SelfieCamUtils.savePhotoBytes(context, data, jpegOrientation, false);
			if (image != null) {
				SelfieCamUtils.savePicture(context, image.getUri(), "");
			}
		}
	}

	public class CameraControlsListener implements CameraListener {

		@Override
		public boolean onTakePicture() {
			AppLogger.INSTANCE.debug(TAG, "Take picture", null);
			// Photo permissions are requested through the permission controller. Returning false
			// tells the controls that no capture started.
			if (!checkPermissionsGranted(PermissionGroups.INSTANCE.getPhotoPermissions(), false)) {
				return false;
			}
			// Switches to the capture layout, then restores it 1000 ms later through the overlay
			// view's message queue, whether or not the picture has arrived by then.
			setRecordingEnabled(true);
			getCameraController().takePicture(onPictureTakenListener);
			mCameraOverlay.postDelayed(() -> resetRecordingEnabled(), 1000L);
			return true;
		}

		@Override
		public void onStartRecording() {
			// Recording permissions are requested by the fragment itself using
			// REQUEST_PERMISSIONS.
			if (!checkPermissionsGranted(PermissionGroups.INSTANCE.getRecordingPermissions(), true)) {
				return;
			}
			File destinationFile = SelfieCamUtils.createOutputFile(requireContext(), ".mp4", false);
			AppLogger.INSTANCE.debug(TAG, "Start recording: " + destinationFile, null);
			// Set before the camera starts so that onRecordingStopped, which returns early when
			// this is false, will always run its cleanup.
			mIsRecording = true;
			setRecordingEnabled(true);
			ViewAnimUtils.fadeTo(mCameraOverlay, 0f);
			// Recording is attempted only when an output file could be created; on failure the
			// controls revert and a toast is shown.
			if (destinationFile != null) {
				boolean success = getCameraController().startRecording(destinationFile);
				if (success) {
					mCameraControlsView.onRecordingStateChanged(true);
				} else {
					mCameraControlsView.onRecordingStateChanged(false);
					ToastUtils.show(requireContext(), R.string.cue_unable_to_record_a_video);
				}
			}
		}

		@Override
		public void onRecordingStopped() {
			AppLogger.INSTANCE.debug(TAG, "Stop recording", null);
			// A stop without a matching start is ignored, so the overlay and recording state are
			// not touched twice.
			if (!mIsRecording) {
				return;
			}
			// Brings the overlay back to 0.6 opacity after onStartRecording faded it to 0.
			ViewAnimUtils.fadeTo(mCameraOverlay, 0.6f);
			setRecordingEnabled(false);
			stopCameraRecording();
		}

		@Override
		public void onSwitchToFrontCamera() {
			AppLogger.INSTANCE.debug(TAG, "Switch to front camera.", null);
			switchToCamera(Camera.CameraInfo.CAMERA_FACING_FRONT);
		}

		@Override
		public void onSwitchToBackCamera() {
			AppLogger.INSTANCE.debug(TAG, "Switch to back camera.", null);
			switchToCamera(Camera.CameraInfo.CAMERA_FACING_BACK);
		}

		/**
		 * Used as the delayed action after taking a photo.
		 */
		public final void resetRecordingEnabled() {
			setRecordingEnabled(false);
		}
	}
	
	@Override
	public String getSection() {
		// The section is stored in PermissionSettings, which the selector's submit button writes
		// and onCUEDataUpdate clears.
		return PermissionSettings.getInstance(requireContext()).getSection();
	}

	/**
	 * Create a new instance of this fragment.
	 * 
	 * @return A new instance of fragment CUELightShowFragment.
	 */
	@Keep
	public static CUELightShowFragment newInstance() {
		return new CUELightShowFragment();
	}

	@Override
	public boolean hasAutoFocus() {
		return true;
	}

	@Override
	public boolean hasRecorder() {
		return true;
	}

	@Override
	public boolean isCaptureEnabled() {
		return true;
	}

	@Override
	public int getCameraType() {
		return -1;
	}

	/**
	 * True only when data is present, the selector is enabled, and the sections array is non-null
	 * and non-empty.
	 */
	public boolean hasSectionsSelector() {
		return mCueData != null &&
				mCueData.isSectionSelectorEnabled() &&
				mCueData.getServices().getSections() != null &&
				mCueData.getServices().getSections().length > 0;
	}

	/**
	 * Must run before any other view use, since the rest of the fragment uses these fields without
	 * null checks. mSectionsSelector must carry a BottomSheetBehavior for from() to succeed.
	 */
	private void bindAndSetupViews(View root) {
		mContentContainer = root.findViewById(R.id.cue_ls_content_container);
		mCameraControlsView = root.findViewById(R.id.cue_ls_camera_controls);
		mSectionsSelector = root.findViewById(R.id.cue_section_selector);
		mSectionsList = root.findViewById(R.id.cue_section_selector_list);
		mSectionsBehavior = BottomSheetBehavior.from(mSectionsSelector);
		mSectionsTitle = root.findViewById(R.id.cue_section_selector_title);
		mCameraOverlay = root.findViewById(R.id.light_show_camera_overlay);
		mIconContainer = root.findViewById(R.id.light_show_logo_container);
		mLightShowImageBackground = root.findViewById(R.id.light_show_image_background);
		mLightShowColorBackground = root.findViewById(R.id.light_show_color_background);
		mLightShowImageForeground = root.findViewById(R.id.light_show_image_foreground);
		mFormStub = root.findViewById(R.id.light_show_winner_form);
		mInstructionsButton = root.findViewById(R.id.cue_ls_instructions);
		mInstructionsButton.setOnClickListener(v -> showInstructions());
		mLightShowDirectionsLabel = root.findViewById(R.id.light_show_directions_label);
		mCameraControlsView.setCameraListener(new CameraControlsListener());
		// Test runs pause the logo animation.
		if (BuildConfig.IS_TESTING.get()) {
			LottieAnimationView logoAnimation = root.findViewById(R.id.light_show_logo_animation);
			logoAnimation.pauseAnimation();
		}
		// Runs last because it needs both mSectionsTitle and mSectionsBehavior already bound.
		setupListeners(root.findViewById(R.id.cue_section_selector_submit));
	}

	private void showInstructions() {
		// Only host activities that implement InstructionsListener react; any other host ignores
		// the tap.
		if (requireActivity() instanceof InstructionsListener) {
			((InstructionsListener) requireActivity()).onLightShowInstructionsSelected();
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Both objects are created here, so onStart, score requests and onLightShowEnded depend on
		// this having run first.
		mReviewController = new ReviewController(requireContext());
		mScoreViewModel = ViewModelProviders.of(this).get(ScoreViewModel.class);
	}

	@Override
	public boolean onBackPressed() {
		// Back presses are handled in order: a running show is canceled with a UI reset; otherwise
		// a section sheet that is not collapsed is collapsed; otherwise the base class decides.
		if (isRunning()) {
			onLightShowCanceled(true);
			return true;
		}
		if (hasSectionsSelector() && mSectionsBehavior.getState() != BottomSheetBehavior.STATE_COLLAPSED) {
			mSectionsBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
			return true;
		}
		if (hasSectionsSelector() && mSectionsBehavior.getState() != BottomSheetBehavior.STATE_COLLAPSED) {
			mSectionsBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
			return true;
		}
		return super.onBackPressed();
	}

	@Override
	public void onCUEDataUpdate(CUEData cueData) {
		super.onCUEDataUpdate(cueData);
		mCueData = cueData;
		// When the selector is turned off, the stored section is cleared and the sheet is hidden.
		if (cueData.isSectionSelectorEnabled()) {
			setupSectionSelector(cueData.getServices().getSortedSections());
		} else {
			PermissionSettings.getInstance(requireContext()).setSection(null);
			setupSectionSelector(null);
		}
		setDirectionsTextView(cueData);
		setupCameraViews(cueData);
	}
	
	private void setDirectionsTextView(CUEData cueData) {
		String directions = cueData.getDirections();
		// Null directions leave the label's current text unchanged.
		if (directions != null) {
			mLightShowDirectionsLabel.setText(directions);
		}
	}

	private void setupCameraViews(CUEData cueData) {
		// With no data the camera controls default to visible.
		if (cueData == null) {
			ViewAnimUtils.show(mCameraControlsView);
			return;
		}
		if (cueData.getHideCameraUi()) {
			ViewAnimUtils.hide(mCameraControlsView);
		} else {
			ViewAnimUtils.show(mCameraControlsView);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
		return inflater.inflate(R.layout.cue_fragment_light_show, container, false);
	}

	@Override
	public void onDetach() {
		if (mScoreViewModel != null) {
			mScoreViewModel.clear();
		}
		super.onDetach();
	}

	@Override
	public void onLightShowCanceled(Boolean resetUI) {
		// Clears request and score state before the base class cancels, then removes the tone and
		// restores the listening layout.
		mLastRequestCode = 0;
		mScoreResult = null;
		super.onLightShowCanceled(resetUI);
		clearTone();
		resetListeningState();
	}

	@Override
	public void onLightShowEnded(LightShow lightShow) {
		super.onLightShowEnded(lightShow);
		// The winner form is inflated only for a winning result, once. The inflated view is kept in
		// mFormView so releaseLightShow can hide it and a later win shows it again.
		if (mScoreResult != null && mScoreResult.isWinner()) {
			if (mFormView == null) {
				mFormView = mFormStub.inflate();
			}
			mFormView.setVisibility(View.VISIBLE);
			mFormFullname = mFormView.findViewById(R.id.cue_trivia_form_fullname);
			mFormEmail = mFormView.findViewById(R.id.cue_trivia_form_email);
			mFormPhone = mFormView.findViewById(R.id.cue_trivia_form_phone);
			mSubmitForm = mFormView.findViewById(R.id.cue_trivia_form_submit);
			mFormFullnameLayout = mFormView.findViewById(R.id.cue_trivia_form_fullname_layout);
			mFormEmailLayout = mFormView.findViewById(R.id.cue_trivia_form_email_layout);
			mFormPhoneLayout = mFormView.findViewById(R.id.cue_trivia_form_phone_layout);
			mWinnerMessage = mFormView.findViewById(R.id.cue_lightshow_winner_message);
			String winnerMessage = lightShow.getWinnerMessage();
			if (!TextUtils.isEmpty(winnerMessage)) {
				mWinnerMessage.setText(winnerMessage);
				mWinnerMessage.setVisibility(View.VISIBLE);
			} else {
				mWinnerMessage.setVisibility(View.INVISIBLE);
			}
			mSubmitForm.setOnClickListener(v -> submitForm());
			mSubmitForm.setEnabled(true);
		} else if (mReviewController.shouldShowReview(mLastRequestCode, mCueData)) {
			if (getFinishedToneId() != CUETone.UNKNOWN_ID) {
				mReviewController.showReview(requireActivity(), getFinishedToneId());
			}
		}
        clearTone();
		// Without the form nothing is left to wait for.
		if (mFormView == null || mFormView.getVisibility() != View.VISIBLE) {
			releaseLightShow();
		}
	}

	@Override
	public void onLightShowStarted(LightShow lightShow) {
		super.onLightShowStarted(lightShow);
		mIconContainer.setVisibility(View.GONE);
		// Hides the listening layout while the show plays.
		displayListeningLabelWithFadeTime(false);
	}

	@Override
	public void onPause() {
		// Before super, which stops tone listening after the recording cleanup restored it.
		stopCameraRecording();
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Each resume rebuilds the listening layout: background image, foreground highlight, color
		// layer and selector visibility.
		resetListeningState();
	}

	@Override
	public void onStart() {
		super.onStart();
		// The controller mode is reset on every start.
		getCueControllerHolder().setMode(CUEController.MODE_DEFAULT);
		// The winner and form LiveData are refreshed on every start.
		mScoreViewModel.refresh();
		notifyFragmentShown(R.id.nav_live);
	}

	@Override
	public void onToneHandled(CUETone tone) {
		mIconContainer.setVisibility(View.GONE);
		displayListeningLabelWithFadeTime(false);
	}

	@SuppressLint("ClickableViewAccessibility")
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		bindAndSetupViews(view);
		displayListeningLabelWithFadeTime(true);
	}
	
	@Override
	public boolean possibleLightShowByTone(CUEData cueData, String code) {
		// The demo trigger comes from the CUE data when it is non-empty, otherwise from a string
		// resource. A code equal to it returns false, and super is not consulted.
		final String demoTrigger = cueData != null && !TextUtils.isEmpty(cueData.getDemoTriggerLightShow()) ?
				cueData.getDemoTriggerLightShow() : getResources().getString(R.string.cue_demo_ls_trigger_03);
		final List<String> codes = Collections.singletonList(demoTrigger);
		if (codes.contains(code)) {
			return false;
		}
		return super.possibleLightShowByTone(cueData, code);
	}

	@SuppressLint("SwitchIntDef")
	@Override
	public boolean processRequest(LightShowRequest request) {
		// Recorded before super runs, so requests that the base class handles are also remembered
		// for the review check.
		mLastRequestCode = request.requestCode;
		if (super.processRequest(request)) {
			return true;
		}
		switch (request.requestCode) {
			case 11:
				// Observers are attached before the score is submitted, so the winner and form
				// results cannot be missed.
				registerScoreObserver();
				processScoreRequest((ScoreRequest) request);
				return true;
			default:
				return false;
		}
	}

	@Override
	public void releaseLightShow() {
		// Unregistering here means results that arrive after release no longer change mScoreResult
		// or trigger another release.
		super.releaseLightShow();
		unregisterScoreObserver();
		if (mFormView != null) {
			mFormView.setVisibility(View.GONE);
		}
		mScoreResult = null;
		mSubmitted = false;
		resetListeningState();
	}

	private void processScoreRequest(ScoreRequest request) {
		// The score is marked as a demo when the finished tone has the demo id.
		final boolean isDemo = getFinishedToneId() == CUETone.DEMO_ID;
		mScoreViewModel.submitScore(mCueData, getLightShow().getService(), isDemo, request.score);
	}

	private void registerScoreObserver() {
		// Both streams are bound with this fragment as the lifecycle owner, using the shared
		// observer instances that unregisterScoreObserver removes.
		LiveDataUtils.reObserve(mScoreViewModel.getWinnerData(), this, mWinnerObserver);
		LiveDataUtils.reObserve(mScoreViewModel.getFormData(), this, mFormDataObserver);
	}

	private void resetListeningState() {
		displayListeningLabelWithFadeTime(true);
		// Restores the default background image and removes highlight and color layers left over
		// from a show or capture.
		mLightShowImageBackground.setImageDrawable(ContextCompat.getDrawable(requireContext(), R.drawable.cue_nmbg));
		ViewStateUtils.setHighlighted(mLightShowImageForeground, false);
		mLightShowColorBackground.setVisibility(View.GONE);
		setSectionSelectorVisibility(hasSectionsSelector());
	}

	private void restoreToneListening() {
		startToneListening();
		setRecordingEnabled(false);
	}
	
	private void displayListeningLabelWithFadeTime(boolean show) {
		// Returns early when not attached, because it reads resources and views through the
		// fragment.
		if (!isAdded()) {
			return;
		}
		// An active tone forces the hidden layout even when show is true, so the listening UI
		// never overlaps a tone in progress.
		if (getTone() != null || !show) {
			mIconContainer.setVisibility(View.GONE);
			mInstructionsButton.setVisibility(View.GONE);
			mLightShowDirectionsLabel.clearAnimation();
			mLightShowDirectionsLabel.setVisibility(View.GONE);
			setSectionSelectorVisibility(false);
		} else {
			mIconContainer.setVisibility(View.VISIBLE);
			mInstructionsButton.setVisibility(View.VISIBLE);
			mLightShowDirectionsLabel.setVisibility(View.VISIBLE);
			// The directions animation plays only outside test runs.
			if (!BuildConfig.IS_TESTING.get()) {
				ViewAnimUtils.playAnimation(mLightShowDirectionsLabel, R.anim.cue_ligthshow_direction_animation);
			}
			// The selector reappears only when hasSectionsSelector allows it.
			setSectionSelectorVisibility(hasSectionsSelector());
		}
	}

	private void setRecordingEnabled(boolean recording) {
		// True fades the logo out and hides the overlay, listening label and highlights. False
		// reverses this, but brings back the listening label only when no show is running.
		// mIsRecording is updated last in both cases.
		if (recording) {
			ViewAnimUtils.fadeTo(mIconContainer, 0f);
			mCameraOverlay.setVisibility(View.GONE);
			displayListeningLabelWithFadeTime(false);
			ViewStateUtils.setHighlighted(mLightShowImageForeground, false);
			ViewStateUtils.setHighlighted(mLightShowImageBackground, false);
			mLightShowColorBackground.setVisibility(View.GONE);
		} else {
			ViewAnimUtils.fadeTo(mIconContainer, 1f);
			mCameraOverlay.setVisibility(View.VISIBLE);
            if (!isRunning()) {
				displayListeningLabelWithFadeTime(true);
			}
			ViewStateUtils.setHighlighted(mLightShowImageForeground, true);
			ViewStateUtils.setHighlighted(mLightShowImageBackground, true);
			mLightShowColorBackground.setVisibility(View.VISIBLE);
		}
		mIsRecording = recording;
	}
	
	private void setSectionSelectorVisibility(boolean visible) {
		if (visible) {
			mSectionsSelector.setVisibility(View.VISIBLE);
			// Bottom padding equal to the title height keeps the collapsed sheet from covering the
			// content; hiding the sheet removes the padding.
			mContentContainer.setPadding(0, 0, 0,
					getResources().getDimensionPixelSize(R.dimen.cue_section_selector_title_height));
			String section = getSection();
			// A null section leaves the previous title text in place.
			if (section != null) {
				setSectionTitleText(section);
			}
		} else {
			mSectionsSelector.setVisibility(View.GONE);
			mContentContainer.setPadding(0, 0, 0, 0);
		}
	}

	private void setSectionTitleText(String section) {
		final String title = getResources().getString(R.string.cue_section_selector_title_section_template,
				section);
		mSectionsTitle.setText(title);
	}

	private void setupListeners(View submit) {
		submit.setOnClickListener(v -> {
			// A negative position means nothing is selected. The sheet collapses either way, but
			// the stored section changes only when something is selected.
			int selected = mSectionsAdapter.getSelectedPosition();
			if (selected >= 0) {
				String section = mSectionsAdapter.getItem(selected);
				PermissionSettings.getInstance(requireContext()).setSection(section);
				setSectionTitleText(section);
			}
			mSectionsBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
		});
		mSectionsTitle.setOnClickListener(v -> {
			if (mSectionsBehavior.getState() != BottomSheetBehavior.STATE_EXPANDED) {
				mSectionsBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
			} else {
				mSectionsBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
			}
		});
		mSectionsBehavior.addBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
			@Override
			public void onSlide(View bottomSheet, float slideOffset) {
			}

			@Override
			public void onStateChanged(View bottomSheet, int newState) {
				// Only the expanded and collapsed states swap the arrow icon; dragging, settling
				// and other states leave it as it is.
				switch (newState) {
					case BottomSheetBehavior.STATE_EXPANDED:
						setSectionsSelectorState(true);
						break;
					case BottomSheetBehavior.STATE_COLLAPSED:
						setSectionsSelectorState(false);
						break;
				}
			}
		});
	}

	private void setSectionsSelectorState(boolean expanded) {
		Drawable drawable;
		if (expanded) {
			drawable = ContextCompat.getDrawable(requireContext(), R.drawable.cue_ic_collapse_arrow);
		} else {
			drawable = ContextCompat.getDrawable(requireContext(), R.drawable.cue_ic_expand_arrow);
		}
		// setCompoundDrawables uses the drawable's own bounds, so they must be set to the
		// intrinsic size or the icon would not appear.
		drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
		mSectionsTitle.setCompoundDrawables(null, null, drawable, null);
	}

	private void setupSectionSelector(String[] sections) {
		// Null or empty sections hide the selector, and the adapter is left untouched.
		if (sections == null || sections.length == 0) {
			setSectionSelectorVisibility(false);
			return;
		}
		setSectionSelectorVisibility(true);
		final Context context = requireContext();
		// The layout manager is installed only once, but a new adapter is built on every update so
		// the list follows the latest sections.
		if (mSectionsAdapter == null) {
			LinearLayoutManager layoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL,
					false);
			mSectionsList.setLayoutManager(layoutManager);
		}
		mSectionsAdapter = new SectionsAdapter(context, sections);
		mSectionsList.setAdapter(mSectionsAdapter);
		String currentSection = getSection();
		if (!TextUtils.isEmpty(currentSection)) {
			// Example: sections {A, B, C} with stored section B give index 1, which is scrolled
			// into view and marked selected.
			int selected = Arrays.asList(sections).indexOf(currentSection);
			mSectionsList.scrollToPosition(selected);
			mSectionsAdapter.setSelected(selected);
		}
	}

	private boolean checkPermissionsGranted(String[] permissions, boolean requestByFragment) {
		FragmentActivity activity = getActivity();
		// Throws instead of returning false, because permission checks need an attached activity.
		if (activity == null) {
			throw new IllegalStateException("Not attached to activity");
		}
		boolean success = true;
		// Every permission must be granted. After the first denial, the && stops further checks,
		// e.g. {camera denied, audio granted} gives false.
		for (String permission : permissions) {
			success = success && ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED;
		}
		if (!success) {
			if (requestByFragment) {
				// Any denial triggers a request for the whole array and returns false, so the
				// caller stops and the user must try again once permissions are granted.
				requestPermissions(permissions, REQUEST_PERMISSIONS);
			} else {
				getPermissionController().requestPermissions(permissions);
			}
			return false;
		}
		return true;
	}

	private void submitForm() {
		String fullname = mFormFullname.getText().toString();
		String email = mFormEmail.getText().toString();
		String phone = mFormPhone.getText().toString();
		// Every field is checked even after an error, so all messages appear together. A valid
		// field has its error cleared and its error space disabled.
		boolean hasErrors = false;
		if (TextUtils.isEmpty(fullname)) {
			hasErrors = true;
			mFormFullnameLayout.setError(getText(R.string.trivia_form_fullname_error));
		} else {
			mFormFullnameLayout.setError(null);
			mFormFullnameLayout.setErrorEnabled(false);
		}
		// An empty or non-matching email fails validation, e.g. "a@b" passes only if
		// Patterns.EMAIL_ADDRESS accepts it.
		if (TextUtils.isEmpty(email) || !Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
			hasErrors = true;
			mFormEmailLayout.setError(getText(R.string.trivia_form_email_error));
		} else {
			mFormEmailLayout.setError(null);
			mFormEmailLayout.setErrorEnabled(false);
		}
		if (TextUtils.isEmpty(phone) || !Patterns.PHONE.matcher(phone).matches()) {
			hasErrors = true;
			mFormPhoneLayout.setError(getText(R.string.trivia_form_phone_error));
		} else {
			mFormPhoneLayout.setError(null);
			mFormPhoneLayout.setErrorEnabled(false);
		}
		// The submit button stays disabled until the form-data observer reports false and enables
		// it again.
		if (!hasErrors) {
			mScoreViewModel.submitUserInfo(getLightShow().getService(), fullname, email, phone);
			mSubmitForm.setEnabled(false);
		}
	}
	
	private void stopCameraRecording() {
		// A non-null URI means a video was written. It is exported under a name built from the
		// current time, then passed to the media scanner.
		final Uri videoFileUri = getCameraController().stopRecording();
		if (videoFileUri != null) {
			AppLogger.INSTANCE.info(TAG, "Video is saved: " + videoFileUri, null);
			SelfieCamUtils.exportVideo(requireContext(), videoFileUri.getPath(), "video" + System.currentTimeMillis());
			SelfieCamUtils.scanMedia(requireContext(), videoFileUri.getPath());
		}
		// The controls are reset and tone listening resumes even when no video URI was returned,
		// so a pause always leaves the camera idle.
		mCameraControlsView.onRecordingStateChanged(false);
		restoreToneListening();
	}

	private void unregisterScoreObserver() {
		// Removes the same instances that registerScoreObserver attached.
		mScoreViewModel.getWinnerData().removeObserver(mWinnerObserver);
		mScoreViewModel.getFormData().removeObserver(mFormDataObserver);
	}

	@Override
	public int getTitle() {
		return R.string.cue_app_name;
	}

	@Override
	public boolean isUiBlocked() {
		return mIsRecording;
	}
}
