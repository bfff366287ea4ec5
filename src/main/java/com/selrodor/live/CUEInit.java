package com.selrodor.live;

import android.content.Context;
import android.text.TextUtils;

import ccue.ApiKeyStore;

/**
 * Sets up CUE for a session: a given API key becomes the key the app works with. Safe to call
 * any number of times; a null key leaves the current one.
 */
public final class CUEInit {
    private CUEInit() {
    }

    public static void initialize(Context context, String apiKey) {
        if (!TextUtils.isEmpty(apiKey)) {
            ApiKeyStore.INSTANCE.setApiKey(apiKey);
        }
    }
}
