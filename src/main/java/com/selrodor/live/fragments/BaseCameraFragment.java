/*
 * Base for fragments that show a live camera preview in a TextureView and listen for tones while
 * visible. onViewCreated finds the texture view and installs CameraSurfaceListener. Once the
 * surface is available, its size and texture are stored and switchToCamera runs: it closes any
 * open camera, opens the type chosen by the subclass, sets up the preview and calls onCameraReady,
 * which starts it. The shared CameraController is released when the surface is destroyed. Tone
 * listening starts in onResume and stops in onPause, through the holder looked up in onAttach.
 */
package com.selrodor.live.fragments;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.os.Bundle;
import android.view.TextureView;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import ccue.AppLogger;
import ccue.CameraController;
import ccue.ToneFragment;

import com.selrodor.cue.R;
import com.selrodor.live.BuildConfig;
import com.selrodor.live.CUEControllerHolder;
import com.selrodor.live.CUEPermissionController;
import com.selrodor.live.utils.SupportFragmentUtils;

/**
 * Subclasses supply getCameraType and may override hasAutoFocus, isCaptureEnabled, hasRecorder and
 * onCameraReady to change how the camera is opened and previewed.
 */
public abstract class BaseCameraFragment extends ToneFragment {

    private static final String TAG = "BaseCameraFragment";

    protected TextureView textureView;

    private CUEControllerHolder mCueControllerHolder;
    private CUEPermissionController mPermissionController;
    /**
     * One controller per fragment instance, used by the surface callbacks, by switchToCamera and
     * by callers of getCameraController.
     */
    private final CameraController mCameraController = new CameraController();

    //region Init

    public class CameraSurfaceListener implements TextureView.SurfaceTextureListener {

        @Override
        public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
            AppLogger.INSTANCE.debug(TAG,"camera surface is ready: " + width + "x" + height, null);

            // Integer.MIN_VALUE acts as a "no camera" value: testing builds always use it, and a
            // subclass can return it from getCameraType to skip opening a camera.
            int cameraType;
            if (BuildConfig.IS_TESTING.get()) {
                cameraType = Integer.MIN_VALUE;
            } else {
                cameraType = getCameraType();
            }

            if (cameraType == Integer.MIN_VALUE) {
                return;
            }

            // Stored before switchToCamera because that method reads these fields instead of
            // taking them as arguments; later calls to switchToCamera reuse them.
            surfaceTexture = surface;
            surfaceWidth = width;
            surfaceHeight = height;

            switchToCamera(cameraType);
        }

        /**
         * Size changes after the first callback are not forwarded, so the preview keeps the size
         * recorded in onSurfaceTextureAvailable.
         */
        @Override
        public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
            
        }

        @Override
        public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
            AppLogger.INSTANCE.debug(TAG, "camera surface has been destroyed", null);
            // Releasing here frees the camera whenever the texture goes away; returning true lets
            // the TextureView release the SurfaceTexture itself.
            mCameraController.release();
            return true;
        }

        @Override
        public void onSurfaceTextureUpdated(SurfaceTexture surface) {}
    }

    //endregion

    public CUEControllerHolder getCueControllerHolder() {
        return mCueControllerHolder;
    }

    public CUEPermissionController getPermissionController() {
        return mPermissionController;
    }

    public CameraController getCameraController() {
        return mCameraController;
    }

    //region Camera Controls

    private int surfaceWidth;
    private int surfaceHeight;
    private SurfaceTexture surfaceTexture;

    /**
     * Preview area is created instantly, but we're getting width/height only when it's measured.
     *
     * @param type One of the predefined camera identifiers obtained by {@link BaseCameraFragment#getCameraType()}.
     */
    public void switchToCamera(int type) {
        AppLogger.INSTANCE.debug(TAG, "Setting up the camera with a surface view: " + surfaceWidth + "x" + surfaceHeight, null);
        // Callers may invoke this with the sentinel type or before the surface exists
        // (surfaceTexture still null). In both cases it returns without touching the camera, and
        // onSurfaceTextureAvailable later calls it again with a stored surface.
        if (type == Integer.MIN_VALUE) {
            return;
        }
        if (surfaceTexture == null) {
            AppLogger.INSTANCE.warn(TAG, "Fail to get switch to camera as SurfaceTexture is null", null);
            return;
        }
        try {
            // Closing first lets this method switch from one camera type to another on the same
            // surface. A RuntimeException from open shows the generic error and skips preview
            // setup, so onCameraReady is not called.
            mCameraController.closeCamera();
            mCameraController.openCamera(requireContext(), type, isCaptureEnabled(), hasRecorder());
        } catch (RuntimeException e) {
            AppLogger.INSTANCE.error(TAG, "Could not initialize camera", null);
            displayGenericErrorMessage();
            return;
        }
        boolean autofocus = hasAutoFocus();
        // The autofocus flag and type come from the subclass hooks; onCameraReady runs only after
        // setupPreview has bound the stored texture and size.
        mCameraController.setupPreview(surfaceTexture, textureView, surfaceWidth, surfaceHeight, autofocus, type);
        onCameraReady(surfaceTexture);
    }

    /**
     * Called once the camera has been set up on the preview surface.
     */
    public void onCameraReady(SurfaceTexture surfaceTexture) {
        // Overrides that replace this must start the preview themselves, since nothing else in
        // this class starts it.
        mCameraController.startPreview();
    }

    /**
     * Returns the camera identifier passed to CameraController.openCamera, or Integer.MIN_VALUE to
     * open none.
     */
    public abstract int getCameraType();

    public boolean hasAutoFocus() {
        return false;
    }

    public boolean isCaptureEnabled() {
        return false;
    }

    public boolean hasRecorder() {
        return false;
    }

    //endregion

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);

        // Both are resolved at attach time. The tone methods below dereference the holder without
        // a check, so it must be found here before onResume.
        mPermissionController = SupportFragmentUtils.getListener(this, CUEPermissionController.class);
        mCueControllerHolder = SupportFragmentUtils.getListener(this, CUEControllerHolder.class);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // A layout without cue_texture_view only logs a warning; the listener is then never
        // installed, so no camera is opened.
        TextureView textureView = view.findViewById(R.id.cue_texture_view);
        this.textureView = textureView;
        if (textureView != null) {
            textureView.setSurfaceTextureListener(new CameraSurfaceListener());

        } else {
            AppLogger.INSTANCE.warn(TAG, "Fail to get TextureView by R.id.cue_texture_view ID", null);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Tone listening is tied to the resumed state, so it stops whenever the fragment is
        // paused.
        startToneListening();
    }

    @Override
    public void onPause() {
        super.onPause();
        stopToneListening();
    }

    //region Tone Logic

    public void startToneListening() {
        AppLogger.INSTANCE.info(TAG, "startToneListening", null);
        mCueControllerHolder.startToneListening();
    }

    public void stopToneListening() {
        AppLogger.INSTANCE.info(TAG, "stopToneListening", null);
        mCueControllerHolder.stopToneListening();
    }

    //endregion

}
