/*
 * Holds three distinct integer request codes, named for microphone, camera and photo saving, plus
 * one shared instance exposed as INSTANCE.
 */
package com.selrodor.cuelightshow;

import org.jetbrains.annotations.NotNull;

public final class PermissionConstant {

    public static final int ASK_MICROPHONE_REQUEST = 1001;
    public static final int ASK_CAMERA_REQUEST = 1002;
    public static final int ASK_SAVE_PHOTO_REQUEST = 1003;

    @NotNull
    public static final PermissionConstant INSTANCE = new PermissionConstant();

}
