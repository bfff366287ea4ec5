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
    public static final Camera.Size chooseBestSize(List<Camera.Size> mSupportSizes, int width, int height) {
        Camera.Size size = null;
        if (mSupportSizes == null) {
            return null;
        }
        Camera.Size closest = null;
        // Swaps the values so width is the longer side. For example 1080, 1920 becomes width =
        // 1920, height = 1080, so targetRatio is about 1.78.
        if (width < height) {
            int temp = height;
            height = width;
            width = temp;
        }
        double targetRatio = ((double) width) / ((double) height);
        double minDiff = Double.MAX_VALUE;
        for (Camera.Size candidate : mSupportSizes) {
            // A candidate must fit inside both sides and have an aspect ratio within 0.2 of
            // targetRatio. Among those, the closest area wins.
            if (candidate.width <= width && candidate.height <= height && !(Math.abs((((double) candidate.width) / ((double) candidate.height)) - targetRatio) > 0.2d)) {
                double diff = Math.abs((candidate.height * candidate.width) - (height * width));
                if (diff < minDiff) {
                    size = candidate;
                    minDiff = diff;
                }
            }
        }
        // If nothing passes, the size and aspect checks are dropped and the closest area wins. The
        // result is null only for an empty list.
        if (size == null) {
            for (Camera.Size candidate : mSupportSizes) {
                double diff = Math.abs((candidate.height * candidate.width) - (height * width));
                if (diff < minDiff) {
                    closest = candidate;
                    minDiff = diff;
                }
            }
            size = closest;
        }
        return size;
    }
}
