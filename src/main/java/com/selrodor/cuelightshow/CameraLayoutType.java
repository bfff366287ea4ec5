/*
 * Three constants naming camera layouts: both, photo only and video only.
 */
package com.selrodor.cuelightshow;

public enum CameraLayoutType {
    BOTH,
    PHOTO_ONLY,
    VIDEO_ONLY
}
