package com.selrodor.live;

import android.net.Uri;

import com.selrodor.live.model.CUETone;

/**
 * Optional host callbacks of the selfie cam screen.
 */
public interface SelfieCamListener {

    void onSelfieCamStarted(CUETone tone);

    void onSelfieCamResult(Uri picture);
}
