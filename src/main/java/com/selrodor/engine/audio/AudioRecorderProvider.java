/*
 * Creates an AudioRecord for mono 16-bit capture at the device's native output sample rate, using
 * the smallest buffer the platform reports for that format. It returns null, without throwing,
 * when there is no audio manager, the rate is below 40000 Hz, the record fails to initialize or
 * construction throws.
 */
package com.selrodor.engine.audio;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.util.Log;

import androidx.annotation.Nullable;

class AudioRecorderProvider {

    private static final String LOG_TAG = "AudioRecorderProvider";

    /**
     * Lowest native rate accepted: 48000 passes, while 16000 leads to null; the output sample rate
     * serves as the gauge for recording.
     */
    private static final int ULTRASONIC_SAMPLE_RATE = 40000;

    private static AudioRecord configureAudioRecord(final int sampleRateInHz, final int bufferSizeInBytes, final int audioSource) {
        return new AudioRecord(
                audioSource,
                sampleRateInHz,
                AudioFormat.CHANNEL_IN_MONO,
                AudioFormat.ENCODING_PCM_16BIT,
                bufferSizeInBytes);
    }

    @Nullable
    public static AudioRecord newAudioRecord(@Nullable final AudioManager audioManager, final int audioSource) {
        @Nullable AudioRecord newAudioRecord = null;

        if (audioManager == null) {
            Log.e(LOG_TAG, "AudioRecord failed to init. Could not instantiate AudioManager.");
            return null;
        }

        AudioRecorderUtils.dumpCuriosityValue(audioManager);

        final String nativeSampleRateStr = audioManager.getProperty(AudioManager.PROPERTY_OUTPUT_SAMPLE_RATE);
        // Parsed outside the try block, so a missing or non-numeric property throws
        // NumberFormatException to the caller instead of returning null.
        final int nativeSampleRate = Integer.parseInt(nativeSampleRateStr);
        Log.i(LOG_TAG, "(getAudioRecord) PROPERTY_OUTPUT_SAMPLE_RATE:" + nativeSampleRateStr);

        if (nativeSampleRate < ULTRASONIC_SAMPLE_RATE) {
            Log.w(LOG_TAG, "Seems your device doesn't support ultrasound (recording)");
            return null;
        }

        try {
            int minBufferSize = AudioRecord.getMinBufferSize(nativeSampleRate, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);

            // Only logged; the value is still passed on to AudioRecord
            if (minBufferSize == AudioRecord.ERROR_BAD_VALUE) {
                Log.e(LOG_TAG, "Can not get minimum buffer size for native device sample rate");
            }
            Log.i(LOG_TAG, "(getAudioRecord) AudioRecord.getMinBufferSize() = " + minBufferSize);

            newAudioRecord = configureAudioRecord(nativeSampleRate, minBufferSize, audioSource);

            // A constructed record can still be uninitialized, for example with an unsupported
            // source; it is then released so it holds no native resources, and null is returned.
            if (newAudioRecord.getState() == AudioRecord.STATE_INITIALIZED) {
                Log.i(LOG_TAG, "(getAudioRecord) AudioRecord() SUCCESSFUL!");
                AudioRecorderUtils.dumpAudioRecord(newAudioRecord);
            } else {
                Log.e(LOG_TAG, "AudioRecord failed to init");
                newAudioRecord.release();
                return null;
            }
        } catch (final Exception e) {
            Log.e(LOG_TAG, "Error creating AudioRecord");
            Log.e(LOG_TAG, "Shouldn't reach here! :| ");
            return null;
        }

        return newAudioRecord;
    }
}
