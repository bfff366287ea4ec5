/*
 * Gives the runtime permissions to ask for before taking a photo or recording a video. Below
 * Android 10, both lists also hold write access to external storage.
 */
package ccue;

import android.Manifest;
import android.os.Build;

/**
 * Permissions for taking a photo or recording a video during a show.
 */
public final class PermissionGroups {
    public static final PermissionGroups INSTANCE = new PermissionGroups();

    private PermissionGroups() {
    }

    public String[] getPhotoPermissions() {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.Q
                ? new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE}
                : new String[]{Manifest.permission.CAMERA};
    }

    public String[] getRecordingPermissions() {
        // Recording adds the microphone to the camera permission in both cases.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.Q
                ? new String[]{Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE}
                : new String[]{Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO};
    }
}
