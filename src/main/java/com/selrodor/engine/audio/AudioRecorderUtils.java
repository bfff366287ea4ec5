/*
 * Helpers for the audio classes: two methods only log device audio properties and the settings of
 * a created record, and one picks the capture source.
 */
package com.selrodor.engine.audio;

import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.MediaRecorder.AudioSource;
import android.util.Log;

import androidx.annotation.NonNull;

class AudioRecorderUtils {

    private static final String LOG_TAG = "AudioRecorderUtils";

    private AudioRecorderUtils() {}

    public static void dumpAudioRecord(final AudioRecord audioRecord) {
        // Names indexed by MediaRecorder.AudioSource value
        final String[] AUDIO_SOURCES = {
                "DEFAULT",
                "MIC",
                "VOICE_UPLINK",
                "VOICE_DOWNLINK",
                "VOICE_CALL",
                "CAMCORDER",
                "VOICE_RECOGNITION",
                "VOICE_COMMUNICATION",
                "REMOTE_SUBMIX",
                "UNPROCESSED"
        };

        // The lookup covers source values 0 through 9; the sources this package chooses, DEFAULT
        // and UNPROCESSED, fall inside it, while a larger value would throw
        // ArrayIndexOutOfBoundsException.
        Log.i(LOG_TAG, "(getAudioRecord) getAudioSource() = " + AUDIO_SOURCES[audioRecord.getAudioSource()]);

        Log.i(LOG_TAG, "(getAudioRecord) getSampleRate()  = " + audioRecord.getSampleRate());

        Log.i(LOG_TAG, "(getAudioRecord) getBufferSizeInFrames()  = " + audioRecord.getBufferSizeInFrames());
    }

    public static void dumpCuriosityValue(@NonNull final AudioManager audioManager) {
        // getProperty returns null for properties the device does not report, and those are logged
        // as null; nothing here changes the configuration.
        final String curiosityUnprocessedStr = audioManager.getProperty(AudioManager.PROPERTY_SUPPORT_AUDIO_SOURCE_UNPROCESSED);
        final String curiosityMicUltrasoundStr = audioManager.getProperty(AudioManager.PROPERTY_SUPPORT_MIC_NEAR_ULTRASOUND);
        final String curiositySpeakerUltrasoundStr = audioManager.getProperty(AudioManager.PROPERTY_SUPPORT_SPEAKER_NEAR_ULTRASOUND);
        final String framesPerBufferStr = audioManager.getProperty(AudioManager.PROPERTY_OUTPUT_FRAMES_PER_BUFFER);

        Log.i(LOG_TAG, "(getAudioRecord) PROPERTY_SUPPORT_AUDIO_SOURCE_UNPROCESSED:" + curiosityUnprocessedStr);
        Log.i(LOG_TAG, "(getAudioRecord) PROPERTY_SUPPORT_MIC_NEAR_ULTRASOUND:" + curiosityMicUltrasoundStr);
        Log.i(LOG_TAG, "(getAudioRecord) PROPERTY_SUPPORT_SPEAKER_NEAR_ULTRASOUND:" + curiositySpeakerUltrasoundStr);
        Log.i(LOG_TAG, "(getAudioRecord) PROPERTY_OUTPUT_FRAMES_PER_BUFFER:" + framesPerBufferStr);
    }

    /**
     * false gives UNPROCESSED, the source RecordingTask tries first; true gives DEFAULT, which is
     * used after the silence fallback.
     */
    public static int getAudioRecorderSource(final boolean useDefaultAudioRecorderSource) {
        return useDefaultAudioRecorderSource
                ? AudioSource.DEFAULT
                : AudioSource.UNPROCESSED;
    }
}
