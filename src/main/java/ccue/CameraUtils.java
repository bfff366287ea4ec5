package ccue;

import android.hardware.Camera;

import java.util.List;

public final class CameraUtils {
    public static final CameraUtils INSTANCE = new CameraUtils();

    /**
     * facing is compared with CameraInfo.facing. With no match this returns 0, the same value as a
     * match on the first camera.
     */
    final public int findCameraId(int facing) {
        Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
        int numberOfCameras = Camera.getNumberOfCameras();
        for (int cameraId = 0; cameraId < numberOfCameras; cameraId++) {
            Camera.getCameraInfo(cameraId, cameraInfo);
            if (cameraInfo.facing == facing) {
                return cameraId;
            }
        }
        return 0;
    }

    final public int getCameraOrientation(int cameraId) {
        Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, cameraInfo);
        return cameraInfo.orientation;
    }

    // 获取最佳尺寸
    public static final Camera.Size chooseBestSize(List<Camera.Size> mSupportSizes, int i, int i2) {
        Camera.Size size = null;
        if (mSupportSizes == null) {
            return null;
        }
        Camera.Size size2 = null;
        // Swaps the values so i is the longer side. For example 1080, 1920 becomes i = 1920, i2 =
        // 1080, so d is about 1.78.
        if (i < i2) {
            int temp = i2;
            i2 = i;
            i = temp;
        }
        double d = ((double) i) / ((double) i2);
        double convert = Double.MAX_VALUE;
        for (Camera.Size size3 : mSupportSizes) {
            // A candidate must fit inside both sides and have an aspect ratio within 0.2 of d.
            // Among those, the closest area wins.
            if (size3.width <= i && size3.height <= i2 && !(Math.abs((((double) size3.width) / ((double) size3.height)) - d) > 0.2d)) {
                double abs = Math.abs((size3.height * size3.width) - (i2 * i));
                if (abs < convert) {
                    size = size3;
                    convert = abs;
                }
            }
        }
        // If nothing passes, the size and aspect checks are dropped and the closest area wins. The
        // result is null only for an empty list.
        if (size == null) {
            for (Camera.Size size3 : mSupportSizes) {
                double abs2 = Math.abs((size3.height * size3.width) - (i2 * i));
                if (abs2 < convert) {
                    size2 = size3;
                    convert = abs2;
                }
            }
            size = size2;
        }
        return size;
    }
}
