/*
 * Checks whether the selfie cam's permissions are held and, if not, asks for them through either
 * the fragment or the permission controller. Storage needs a permission only below Android 10, and
 * its list is empty from then on.
 */
package ccue;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.selrodor.live.CUEPermissionController;

/**
 * Permission checks of the selfie cam.
 */
public final class PermissionHelper {
    public static final PermissionHelper INSTANCE = new PermissionHelper();

    private PermissionHelper() {
    }

    public String[] getCameraPermissions() {
        return new String[]{Manifest.permission.CAMERA};
    }

    public String[] getStoragePermissions() {
        // An empty array makes checkPermissions return true at once.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.Q
                ? new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE} : new String[0];
    }

    /**
     * True when all are granted. Otherwise asks for them, by the fragment itself (requestCode) when
     * requestByFragment, else through the controller, and returns false.
     */
    public boolean checkPermissions(Fragment fragment, CUEPermissionController controller, String[] permissions,
                                    boolean requestByFragment, int requestCode) {
        boolean granted = true;
        for (String permission : permissions) {
            // Every permission is checked with no early exit, and one denial makes the result
            // false.
            granted &= ContextCompat.checkSelfPermission(fragment.requireContext(), permission) == PackageManager.PERMISSION_GRANTED;
        }
        if (granted) {
            return true;
        }
        if (requestByFragment) {
            // On this path the answer comes back to the fragment under requestCode; the controller
            // path takes no code.
            fragment.requestPermissions(permissions, requestCode);
        } else {
            controller.requestPermissions(permissions);
        }
        return false;
    }
}
