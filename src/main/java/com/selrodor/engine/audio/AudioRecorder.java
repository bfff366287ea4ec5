/*
 * Records mono 16-bit audio on one background thread and passes it to a listener as float blocks
 * of up to 128 samples. startRecording submits RecordingTask to a single-thread executor. The task
 * opens an AudioRecord through start and reads and converts samples until stopRecording clears the
 * flag or the record stops; its finally block releases the record. start and stop are synchronized
 * because both the caller's thread and the worker thread call stop on the shared audioRecord.
 * After a long run of zero samples, the task reopens the record with the default source in place
 * of the unprocessed one.
 */
package com.selrodor.engine.audio;

import android.Manifest;
import android.content.Context;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.os.Process;
import android.util.Log;

import androidx.annotation.NonNull;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicBoolean;

class AudioRecorder implements Recorder {

    private static final String LOG_TAG = "AudioRecorder";

    private static final int MAX_BUFF_LEN = 128;
    /**
     * Number of consecutive zero samples, counted across reads, that triggers the fallback; at 128
     * samples per read it takes 782 all-zero reads, since 781 give only 99968.
     */
    private static final int MAX_ZEROS_COUNT = 100000;

    /**
     * Reused for every block, so a listener must copy the first samplesGot values if it keeps them
     * past the callback.
     */
    private static float[] audioBufferFloat = new float[MAX_BUFF_LEN];

    private final ExecutorService executor = Executors.newSingleThreadExecutor(new RecordingThreadFactory());
    private final RecordingTask recordingTask = new RecordingTask();
    private final AtomicBoolean isRecording = new AtomicBoolean(false);
    private final AudioDataReceivedListener listener;
    private final AudioManager audioManager;

    private AudioRecord audioRecord;

    private Future<?> runningTask;

    private AudioRecorder(@NonNull final AudioManager audioManager, @NonNull final AudioDataReceivedListener listener) {
        this.audioManager = audioManager;
        this.listener = listener;
    }

    public static AudioRecorder newInstance(@NonNull final Context context,
                                            @NonNull final AudioDataReceivedListener listener) {
        final AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        // Null when the system returns no audio service, so callers must check the result.
        return audioManager == null ? null : new AudioRecorder(audioManager, listener);
    }

    private synchronized void start(final boolean useDefaultAudioRecorderSource) {
        // Releases any previous record first, so a fallback restart never holds two open records.
        stop();

        Log.v(LOG_TAG, "audio record: start");

        final int audioSource = AudioRecorderUtils.getAudioRecorderSource(useDefaultAudioRecorderSource);
        audioRecord = AudioRecorderProvider.newAudioRecord(audioManager, audioSource);

        if (audioRecord == null) {
            throw new IllegalStateException("Fail to create audio record");
        }

        audioRecord.startRecording();

        if (audioRecord.getRecordingState() != AudioRecord.RECORDSTATE_RECORDING) {
            throw new IllegalStateException("Audio recorder fail to start recording: " + audioRecord.getRecordingState());
        }

        Log.v(LOG_TAG, "audio recording started");
    }

    private synchronized void stop() {
        if (audioRecord == null) {
            return;
        }

        Log.v(LOG_TAG, "audio record: stop");

        // AudioRecord.stop throws on an uninitialized record, so it is called only in the
        // initialized state; release runs in both cases.
        if (audioRecord.getState() == AudioRecord.STATE_INITIALIZED) {
            audioRecord.stop();
        }

        audioRecord.release();
        audioRecord = null;
    }

    /**
     * False once the recording task has ended on its own, after a failed start or read.
     */
    @Override
    public boolean isRecording() {
        return isRecording.get() && runningTask != null && !runningTask.isDone();
    }

    @Override
    public void release() {
        stopRecording();
    }

    @Override
    public void startRecording() {
        if (isRecording()) {
            return; // Already running
        }

        // Reached when a task is still alive after stopRecording cleared the flag; it is
        // interrupted, and the new task waits behind it on the single worker thread.
        if (runningTask != null && !runningTask.isDone()) {
            runningTask.cancel(true);
        }

        Log.v(LOG_TAG, "starting recording thread");

        isRecording.set(true);
        runningTask = executor.submit(recordingTask);
    }

    @Override
    public @NonNull String[] requiredPermissions() {
        return new String[] {Manifest.permission.RECORD_AUDIO};
    }

    @Override
    public void stopRecording() {
        if (!isRecording.get()) {
            return;
        }

        Log.v(LOG_TAG, "stopping recording thread");

        isRecording.set(false);
        stop();
        if (runningTask != null) {
            // cancel(false) does not interrupt a running task; the loop ends because the flag is
            // cleared and the record is released.
            runningTask.cancel(false);
        }
    }


    public static class RecordingThreadFactory implements ThreadFactory {

        private RecordingThreadFactory() {
        }

        @Override
        public Thread newThread(@NonNull final Runnable r) {
            return new Thread(r) {

                @Override
                public void run() {
                    // Set thread priority to audio
                    Process.setThreadPriority(Process.THREAD_PRIORITY_AUDIO);
                    // Priority is set inside run because Process.setThreadPriority with one
                    // argument applies to the calling thread, which here is the worker itself.
                    super.run();
                }
            };
        }
    }

    public class RecordingTask implements Runnable {

        private RecordingTask() {
        }

        @Override
        public void run() {
            Log.v(LOG_TAG, "recorder task: run");

            try {
                start(false);

                final short[] samples = new short[MAX_BUFF_LEN];

                int consecZeros = 0;
                int maxSoFar = 0;

                // The flag and the record are checked on every pass, so stopRecording from another
                // thread ends the loop at the next read.
                while (isRecording.get() && audioRecord != null && audioRecord.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING) {
                    final int samplesGot = audioRecord.read(samples, 0, audioBufferFloat.length);

                    if (samplesGot < 0) {
                        Log.w(LOG_TAG, "Fail to read audio stream: " + samplesGot);
                        break;
                    }

                    if (samplesGot > audioBufferFloat.length) {
                        Log.v(LOG_TAG, "samplesGot > audioBuffer.length");
                        continue;
                    }

                    for (int i = 0; i < samplesGot; i++) {
                        if (samples[i] == 0) {
                            consecZeros++;
                        } else {
                            if (consecZeros > maxSoFar) {
                                Log.v(LOG_TAG, "max consec zeros: " + consecZeros);
                                maxSoFar = consecZeros;
                            }
                            consecZeros = 0;
                        }

                        // Scales signed 16-bit samples to floats: -32768 becomes -1.0 and 32767
                        // about 0.99997.
                        audioBufferFloat[i] = ((float) samples[i]) / 32768f;
                    }

                    // Too long a run of silence: restart recording from the default source
                    if (consecZeros >= MAX_ZEROS_COUNT) {
                        Log.w(LOG_TAG, "consecZeros >= MAX_ZEROS_COUNT -- fallback to default audio source");
                        consecZeros = 0;
                        maxSoFar = 0;
                        // If the default source cannot be opened either, start throws and the task
                        // ends, after which isRecording reports false.
                        start(true);
                        continue;
                    }

                    listener.onAudioDataReceived(audioBufferFloat, samplesGot, audioRecord.getSampleRate());
                }
            } catch (final Exception e) {
                // Failures are logged and end the task, and the finally block still releases the
                // record.
                Log.e(LOG_TAG, "Audio stream failed", e);
            } finally {
                Log.v(LOG_TAG, "recorder task: finally");
                stop();
            }
        }
    }
}
