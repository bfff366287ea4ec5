package ccue;

/**
 * Callbacks of the camera control buttons.
 */
public interface CameraListener {
    /**
     * @return false when no picture was taken
     */
    boolean onTakePicture();

    void onStartRecording();

    void onRecordingStopped();

    void onSwitchToFrontCamera();

    void onSwitchToBackCamera();
}
