package com.selrodor.live;

import androidx.annotation.NonNull;

/**
 * Asks the user for permissions on behalf of the CUE system and learns when they were accepted.
 */
public interface CUEPermissionController {
    void requestPermissions(@NonNull String[] permissions);

    void onPermissionsAccepted();
}
