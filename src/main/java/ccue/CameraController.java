/*
 * Drives one android.hardware.Camera. openCamera opens the camera and keeps the application
 * context, setupPreview sets size, focus and orientation on a SurfaceTexture, and startPreview
 * starts it. Pictures and MP4 recordings come from the open camera; a recording keeps the camera
 * unlocked for a MediaRecorder until stopRecording locks it again. Torch effects are queued as
 * on/off pairs on a main-thread Handler, which stopFlash clears. closeCamera stops any recording
 * before releasing the camera, and release also drops the context.
 */
package ccue;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.Surface;
import android.view.TextureView;
import android.view.WindowManager;

import java.io.File;
import java.io.IOException;
import java.util.List;

/**
 * Camera wrapper on android.hardware.Camera: preview on a TextureView, pictures, video and torch.
 */
@SuppressWarnings("deprecation")
public class CameraController {

    private static final String TAG = "CameraController";

    public interface PictureListener {
        void onShutter();

        void onPictureTaken(byte[] data, int jpegDisplayRotation, int sensorOrientation);
    }

    /**
     * Null before openCamera and after closeCamera; the camera methods return early while it is
     * null.
     */
    private Camera mCamera;
    private int mCameraId;
    /**
     * Application context, used only to read the display rotation; getDisplayRotation returns 0
     * while this is null, as after release.
     */
    private Context mContext;
    private final Handler mFlashHandler = new Handler(Looper.getMainLooper());
    /**
     * Set only while a recording runs; startRecording refuses to start a second recording while it
     * is set.
     */
    private MediaRecorder mRecorder;
    private File mRecordingFile;

    public Camera getCamera() {
        return mCamera;
    }

    /**
     * Opens the camera facing {@code type} (a CameraInfo facing; any other value opens the first camera).
     */
    public void openCamera(Context context, int type, boolean capture, boolean recorder) {
        mContext = context.getApplicationContext();
        mCameraId = CameraUtils.INSTANCE.findCameraId(type);
        // Camera.open throws a RuntimeException when the camera is in use or missing, and that
        // exception is not caught here.
        mCamera = Camera.open(mCameraId);
    }

    public void setupPreview(SurfaceTexture surfaceTexture, TextureView textureView, int width, int height,
                             boolean autofocus, int type) {
        if (mCamera == null) {
            return;
        }
        Camera.Parameters parameters = mCamera.getParameters();
        // When no size comes back, the camera keeps its current preview size.
        Camera.Size size = CameraUtils.chooseBestSize(parameters.getSupportedPreviewSizes(), width, height);
        if (size != null) {
            parameters.setPreviewSize(size.width, size.height);
        }
        List<String> focusModes = parameters.getSupportedFocusModes();
        // Continuous-picture focus is set only when requested and supported; otherwise the focus
        // mode is left unchanged.
        if (autofocus && focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
            parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
        }
        mCamera.setParameters(parameters);
        // Adding 360 keeps the value non-negative before the remainder, e.g. sensor 90 with
        // display 270 gives (90 - 270 + 360) % 360 = 180, and sensor 90 with display 0 gives 90.
        mCamera.setDisplayOrientation((getSensorOrientation() - getDisplayRotation() + 360) % 360);
        try {
            // A failure here is only logged; the camera keeps its parameters and startPreview can
            // still be called.
            mCamera.setPreviewTexture(surfaceTexture);
        } catch (IOException e) {
            AppLogger.INSTANCE.error(TAG, "Fail to set the preview texture", e);
        }
    }

    public void startPreview() {
        if (mCamera != null) {
            mCamera.startPreview();
        }
    }

    public void restartPreview() {
        startPreview();
    }

    public void takePicture(final PictureListener listener) {
        if (mCamera == null) {
            return;
        }
        // Both angles are read when the picture is requested, so the callback reports the
        // orientation of that moment even if the screen turns before the JPEG arrives.
        final int displayRotation = getDisplayRotation();
        final int sensorOrientation = getSensorOrientation();
        mCamera.takePicture(listener::onShutter, null,
                (data, camera) -> listener.onPictureTaken(data, displayRotation, sensorOrientation));
    }

    /**
     * Records video with sound into {@code file}. Returns false when the recorder cannot start.
     */
    public boolean startRecording(File file) {
        // Needs an open camera and no running recording.
        if (mCamera == null || mRecorder != null) {
            return false;
        }
        MediaRecorder recorder = new MediaRecorder();
        try {
            // MediaRecorder can use the camera only after it is unlocked; the catch below locks it
            // again so preview and pictures keep working after a failed start.
            mCamera.unlock();
            recorder.setCamera(mCamera);
            // MediaRecorder needs the sources, then the output format, then the encoders, all
            // before prepare; another order throws IllegalStateException, which the catch turns
            // into false.
            recorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);
            recorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            recorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            recorder.setOrientationHint(getSensorOrientation());
            recorder.setOutputFile(file.getPath());
            recorder.prepare();
            recorder.start();
        } catch (IOException | RuntimeException e) {
            AppLogger.INSTANCE.error(TAG, "Fail to start recording", e);
            recorder.release();
            mCamera.lock();
            return false;
        }
        // State is stored only after start succeeds, so a failed start leaves the recorder unset
        // and the call can be retried.
        mRecorder = recorder;
        mRecordingFile = file;
        return true;
    }

    /**
     * Returns the recorded file, or null when nothing was recorded.
     */
    public Uri stopRecording() {
        if (mRecorder == null) {
            return null;
        }
        // The Uri is built before stop. If stop throws, for example when too little data was
        // recorded, the file is deleted and null is returned instead.
        Uri result = Uri.fromFile(mRecordingFile);
        try {
            mRecorder.stop();
        } catch (RuntimeException e) {
            AppLogger.INSTANCE.error(TAG, "Fail to stop recording", e);
            mRecordingFile.delete();
            result = null;
        }
        // Release, reset and relock happen whether or not stop succeeded, so the controller can
        // start a new recording afterwards.
        mRecorder.release();
        mRecorder = null;
        mRecordingFile = null;
        if (mCamera != null) {
            mCamera.lock();
        }
        return result;
    }

    /**
     * Turns the torch on or off through the camera's flash mode, when the camera has one.
     */
    public void setTorch(boolean on) {
        if (mCamera == null) {
            return;
        }
        Camera.Parameters parameters = mCamera.getParameters();
        List<String> modes = parameters.getSupportedFlashModes();
        if (modes == null || !modes.contains(Camera.Parameters.FLASH_MODE_TORCH)) {
            return;
        }
        parameters.setFlashMode(on ? Camera.Parameters.FLASH_MODE_TORCH : Camera.Parameters.FLASH_MODE_OFF);
        mCamera.setParameters(parameters);
    }

    /**
     * Torch on for a second (question start, right answer).
     */
    public void flashCorrect() {
        // Torch on now and off after 1000 ms.
        flash(0, 1000);
    }

    /**
     * Two short torch blinks (wrong answer, game end).
     */
    public void flashIncorrect() {
        // Torch on at 0 ms, off at 200, on at 400, off at 600.
        flash(0, 200);
        flash(400, 200);
    }

    /**
     * Blinks the torch every {@code period} ms for {@code duration} ms, from {@code start} ms on.
     */
    public void startStrobe(int start, long duration, int period) {
        // Each step covers one on and one off period. For example, start 0, duration 1000 and
        // period 100 give five 100 ms blinks starting at 0, 200, 400, 600 and 800.
        for (long t = 0; t < duration; t += 2L * period) {
            flash(start + t, period);
        }
    }

    public void stopFlash() {
        // Removes every pending on and off first, so no queued on can undo the off that follows.
        mFlashHandler.removeCallbacksAndMessages(null);
        setTorch(false);
    }

    public void reset() {
        stopFlash();
    }

    /**
     * The on and the off are separate delayed messages. Overlapping calls interleave their
     * messages, and only stopFlash drops those not yet run.
     */
    private void flash(long delay, long length) {
        mFlashHandler.postDelayed(() -> setTorch(true), delay);
        mFlashHandler.postDelayed(() -> setTorch(false), delay + length);
    }

    /**
     * The photo is being edited: the camera is free until a retake opens it again.
     */
    public void onEditModeStarted() {
        closeCamera();
    }

    public void closeCamera() {
        stopRecording();
        if (mCamera != null) {
            mCamera.stopPreview();
            mCamera.release();
            mCamera = null;
        }
    }

    public void release() {
        closeCamera();
        // After this, getDisplayRotation returns 0 until openCamera sets a context again.
        mContext = null;
    }

    private int getSensorOrientation() {
        // Uses the id of the camera opened last; the id stays set after closeCamera.
        return CameraUtils.INSTANCE.getCameraOrientation(mCameraId);
    }

    private int getDisplayRotation() {
        if (mContext == null) {
            return 0;
        }
        WindowManager windowManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        // Turns the Surface rotation constant into degrees for the orientation arithmetic; any
        // other value counts as 0.
        switch (windowManager.getDefaultDisplay().getRotation()) {
            case Surface.ROTATION_90:
                return 90;
            case Surface.ROTATION_180:
                return 180;
            case Surface.ROTATION_270:
                return 270;
            default:
                return 0;
        }
    }
}
