/*
 * Inflates the camera control layout into itself and turns three button taps into CameraListener
 * calls. The mode button only flips a local photo/video flag and its label. The main button picks
 * take-picture, start recording or stop recording from that flag and from the recording flag. Only
 * onRecordingStateChanged sets the recording flag, so the owner must report each start and stop
 * back here.
 */
package com.selrodor.live.view.cameracontrols;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import ccue.CameraControlsBinding;
import ccue.CameraListener;
import com.selrodor.cue.R;

/**
 * Camera buttons over the light show: photo or video mode, the shutter / record button and the
 * front / back switch. Taps go to the {@link CameraListener}.
 */
public class BaseCameraControlsView extends FrameLayout {

    private final CameraControlsBinding mBinding;
    private CameraListener mListener;
    private boolean mVideoMode;
    private boolean mRecording;
    private boolean mFrontCamera;

    public BaseCameraControlsView(Context context) {
        this(context, null);
    }

    public BaseCameraControlsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mBinding = CameraControlsBinding.inflate(LayoutInflater.from(context), this, true);
        mBinding.cueLsSwitchCameraMode.setOnClickListener(v -> setVideoMode(!mVideoMode));
        mBinding.cueLsMainCameraAction.setOnClickListener(v -> onMainAction());
        mBinding.cueLsSwitchFrontBackCamera.setOnClickListener(v -> switchCamera());
        // The view starts in photo mode, with the status hidden and both switch buttons enabled.
        setVideoMode(false);
        onRecordingStateChanged(false);
    }

    public void setCameraListener(CameraListener listener) {
        mListener = listener;
    }

    public void onRecordingStateChanged(boolean recording) {
        mRecording = recording;
        mBinding.cameraStatus.getRoot().setVisibility(recording ? View.VISIBLE : View.GONE);
        // The mode and camera switches stay disabled while recording, so neither can change under
        // an active recording.
        mBinding.cueLsSwitchCameraMode.setEnabled(!recording);
        mBinding.cueLsSwitchFrontBackCamera.setEnabled(!recording);
    }

    private void setVideoMode(boolean videoMode) {
        mVideoMode = videoMode;
        mBinding.cueCameraControlsModeLabel.setText(videoMode ? R.string.cue_camera_mode_video : R.string.cue_camera_mode_photo);
    }

    private void onMainAction() {
        if (mListener == null) {
            return;
        }
        // In photo mode the main button always takes a picture, whatever the recording flag says.
        if (!mVideoMode) {
            mListener.onTakePicture();
        } else if (mRecording) {
            mListener.onRecordingStopped();
        } else {
            mListener.onStartRecording();
        }
    }

    private void switchCamera() {
        if (mListener == null) {
            return;
        }
        // The flag flips only when a listener is set, so taps without one leave it unchanged. It
        // starts false, so the first switch asks for the front camera.
        mFrontCamera = !mFrontCamera;
        if (mFrontCamera) {
            mListener.onSwitchToFrontCamera();
        } else {
            mListener.onSwitchToBackCamera();
        }
    }
}
