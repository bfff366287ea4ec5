/*
 * Declares a microphone recorder that hands recorded blocks to an AudioDataReceivedListener, with
 * start, stop and release controls and a list of required permissions; newInstance builds one
 * through AudioRecorder.
 */
package com.selrodor.engine.audio;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Microphone recorder that hands its blocks to an {@link AudioDataReceivedListener}.
 */
public interface Recorder {

    /**
     * Returns whatever AudioRecorder.newInstance gives, so callers check for null before use.
     */
    @Nullable
    static Recorder newInstance(@NonNull Context context, @NonNull AudioDataReceivedListener listener) {
        return AudioRecorder.newInstance(context, listener);
    }

    boolean isRecording();

    void release();

    void startRecording();

    @NonNull
    String[] requiredPermissions();

    void stopRecording();
}
