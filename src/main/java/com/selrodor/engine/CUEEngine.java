/*
 * Sends and hears text triggers as sequences of near-ultrasonic tones. queueTrigger encodes a
 * trigger to PCM on the caller's thread and plays it on a single-thread executor, so plays never
 * overlap. setupWithAPIKey must succeed before startListening does anything: it builds the
 * Recorder, whose blocks reach onAudioDataReceived on the recording thread. There each 10 ms frame
 * is reduced to one tone index by strongestTone, runs of equal tones become symbols in onFrame and
 * endRun, and onSymbol assembles bytes until END, when a matching checksum makes publish send JSON
 * to every registered listener.
 */
package com.selrodor.engine;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.AudioFormat;
import android.media.AudioTrack;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

import com.selrodor.engine.audio.AudioDataReceivedListener;
import com.selrodor.engine.audio.Recorder;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stand-in for the maker's tone detector, which can't be had: a plain codec of its own.
 * A trigger is sent as near-ultrasonic tones of TONE_MS each at BASE_HZ + k * STEP_HZ
 * (k 0..15 a nibble, 16 "same nibble again", 17 start, 18 end): start, the trigger's UTF-8 bytes
 * and a checksum byte (sum of the bytes) as high/low nibbles, end. Listening cuts the recorder's
 * blocks into 10 ms frames, takes the strongest of the 19 frequencies (Goertzel) in each, and turns
 * a checked sequence back into the JSON that {@link CUETrigger#parse} reads.
 */
@Keep
public final class CUEEngine implements AudioDataReceivedListener {
    private static final String TAG = "CUEEngine";
    static final int BASE_HZ = 18000;
    static final int STEP_HZ = 100;
    static final int TONE_MS = 40;
    static final int TX_RATE = 48000;
    /**
     * Symbol indices above the 16 nibble values; NONE marks no tone, no run or no previous value.
     */
    private static final int REPEAT = 16, START = 17, END = 18, TONES = 19, NONE = -1;
    /**
     * A tone must last at least 2 frames (20 ms) to count as a symbol, and 3 silent frames (30 ms)
     * in a row end the current message.
     */
    private static final int MIN_FRAMES = 2, SILENT_FRAMES = 3;

    /**
     * Eager singleton; with the constructor private, getInstance is the only way to reach it.
     */
    private static final CUEEngine sInstance = new CUEEngine();

    /**
     * Copy-on-write so listeners can be added or removed from other threads while publish iterates
     * on the recording thread.
     */
    private final CopyOnWriteArrayList<TriggerListener> mListeners = new CopyOnWriteArrayList<>();
    /**
     * One thread, so queued triggers play one after another in the order they were queued.
     */
    private final ExecutorService mTransmitter = Executors.newSingleThreadExecutor();
    private Context mContext;
    private Recorder mRecorder;
    /**
     * Volatile because isReady and queueTrigger read these flags without taking the lock.
     */
    private volatile boolean mReady;
    private volatile boolean mTransmitting;

    // Decoder state (recording thread only)
    private int mRate;
    /**
     * Goertzel coefficient 2cos(2πf/rate) for each of the 19 tones, rebuilt whenever the sample
     * rate changes.
     */
    private double[] mCoeffs;
    /**
     * One 10 ms frame of rate / 100 samples, e.g. 480 at 48 kHz; mFill counts how many are filled
     * so far.
     */
    private float[] mFrame;
    private int mFill;
    /**
     * Total samples received, the clock for run starts and for latency.
     */
    private long mSamples;
    /**
     * The current run's tone and length in frames, plus the count of consecutive silent frames.
     */
    private int mRunTone = NONE, mRunFrames, mSilent;
    private long mRunStart;
    /**
     * Last symbol emitted; a run equal to it is dropped, which is why the encoder sends REPEAT for
     * doubled nibbles.
     */
    private int mLastSymbol = NONE;
    /**
     * Bytes of the message being read; null while no START has been seen since the last END or
     * silence.
     */
    private ByteArrayOutputStream mNibbles;
    /**
     * mHigh holds a high nibble until its low nibble arrives; mLastNibble is what a REPEAT stands
     * for.
     */
    private int mLastNibble = NONE, mHigh = NONE;
    /**
     * Sample position where the START run began, the base of latency_ms.
     */
    private long mMessageStart;

    private CUEEngine() {
    }

    /**
     * Receives the JSON of each trigger heard (on the recording thread).
     */
    public interface TriggerListener {
        void onTrigger(@NonNull String json);
    }

    @Keep
    public static CUEEngine getInstance() {
        return sInstance;
    }

    /**
     * Makes sure a GUID is stored, then builds a recorder for the application context, stopping
     * the old one first. Ready needs both a recorder, since newInstance can return null, and a
     * non-empty key.
     */
    @Keep
    public synchronized void setupWithAPIKey(Context context, String apiKey) {
        UserData.init(context);
        UserData userData = new UserData();
        if (TextUtils.isEmpty(userData.getValue(UserData.GUID))) {
            userData.setValue(UserData.GUID, UUID.randomUUID().toString());
        }
        // Comparing with the application context means a repeated call from another activity keeps
        // the existing recorder.
        if (mRecorder == null || mContext != context.getApplicationContext()) {
            stopListening();
            mContext = context.getApplicationContext();
            mRecorder = Recorder.newInstance(mContext, this);
        }
        mReady = mRecorder != null && !TextUtils.isEmpty(apiKey);
    }

    @Keep
    public boolean isReady() {
        return mReady;
    }

    @Keep
    public synchronized void startListening() {
        // Does nothing until setupWithAPIKey has made the engine ready.
        if (mReady) {
            mRecorder.startRecording();
        }
    }

    @Keep
    public synchronized void stopListening() {
        if (mRecorder != null) {
            mRecorder.stopRecording();
        }
    }

    @Keep
    public synchronized void release() {
        if (mRecorder != null) {
            mRecorder.release();
        }
        mReady = false;
    }

    public void addTriggerListener(@NonNull TriggerListener listener) {
        // addIfAbsent keeps a listener from being called twice for one trigger.
        mListeners.addIfAbsent(listener);
    }

    public void removeTriggerListener(@NonNull TriggerListener listener) {
        mListeners.remove(listener);
    }

    @Keep
    public void setTransmittingEnabled(boolean enabled) {
        mTransmitting = enabled;
    }

    /**
     * Plays the trigger through the speaker, after any trigger queued before it.
     */
    @Keep
    public void queueTrigger(String trigger) {
        // Encoding runs here on the caller's thread; only playback goes to the executor.
        if (!mTransmitting || TextUtils.isEmpty(trigger)) {
            Log.w(TAG, "queueTrigger ignored: transmitting " + mTransmitting);
            return;
        }
        final byte[] pcm = encode(trigger, TX_RATE);
        mTransmitter.execute(() -> play(pcm));
    }

    private static void play(byte[] pcm) {
        // The buffer is at least the platform minimum and 4096 bytes; in stream mode write blocks
        // until all PCM is queued, and stop then lets the queued audio play out.
        int minBuffer = AudioTrack.getMinBufferSize(TX_RATE, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT);
        AudioTrack track = new AudioTrack.Builder()
                .setAudioAttributes(new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_MEDIA)
                        .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC).build())
                .setAudioFormat(new AudioFormat.Builder().setEncoding(AudioFormat.ENCODING_PCM_16BIT)
                        .setSampleRate(TX_RATE).setChannelMask(AudioFormat.CHANNEL_OUT_MONO).build())
                .setTransferMode(AudioTrack.MODE_STREAM)
                .setBufferSizeInBytes(Math.max(minBuffer, 4096))
                .build();
        try {
            track.play();
            track.write(pcm, 0, pcm.length);
            track.stop();
        } catch (IllegalStateException e) {
            Log.e(TAG, "Fail to play trigger", e);
        } finally {
            // Released in every case, so each trigger gets a fresh track.
            track.release();
        }
    }

    /**
     * 16-bit little-endian mono PCM of the trigger's tones, followed by 100 ms of silence.
     */
    static byte[] encode(String trigger, int rate) {
        // Example: "A" is byte 0x41 with checksum 0x41, so the tones are START, 4, 1, 4, 1, END.
        byte[] data = trigger.getBytes(StandardCharsets.UTF_8);
        // Slots for START, two nibbles per trigger byte, two for the checksum byte, and END: 2 ×
        // length + 4.
        int[] tones = new int[data.length * 2 + 4];
        int n = 0, sum = 0, last = NONE;
        tones[n++] = START;
        // The extra pass at i == length sends the checksum, the low byte of the sum of all trigger
        // bytes.
        for (int i = 0; i <= data.length; i++) {
            int b = i < data.length ? data[i] & 0xFF : sum & 0xFF;
            sum += b;
            for (int nibble : new int[]{b >> 4, b & 0xF}) {
                // A nibble equal to the tone just written becomes REPEAT, so two equal tones never
                // merge into one run; after a REPEAT the nibble goes out plain again, e.g. 3, 3, 3
                // is sent as 3, REPEAT, 3.
                tones[n] = nibble == last && tones[n - 1] == nibble ? REPEAT : nibble;
                last = nibble;
                n++;
            }
        }
        tones[n++] = END;
        // At 48 kHz a tone is 1920 samples, with a 48-sample (1 ms) linear ramp at each end.
        int toneLen = rate * TONE_MS / 1000, ramp = rate / 1000;
        // Two bytes per sample; the extra rate / 10 samples are the trailing silence, left at
        // zero.
        byte[] pcm = new byte[(n * toneLen + rate / 10) * 2];
        for (int t = 0; t < n; t++) {
            // Tone k sits at 18000 + 100k Hz, e.g. START (17) at 19700 Hz.
            double w = 2 * Math.PI * (BASE_HZ + tones[t] * STEP_HZ) / rate;
            for (int i = 0; i < toneLen; i++) {
                double env = Math.min(1.0, Math.min(i, toneLen - 1 - i) / (double) ramp);
                // Half of full scale, shaped by the ramp envelope.
                int s = (int) (0.5 * 32767 * env * Math.sin(w * i));
                int at = (t * toneLen + i) * 2;
                pcm[at] = (byte) s;
                pcm[at + 1] = (byte) (s >> 8);
            }
        }
        return pcm;
    }

    @Override
    public void onAudioDataReceived(float[] buffer, int samplesRead, int sampleRateHz) {
        // A rate change resets the frame and the coefficients; the first call always does, since
        // mRate starts at 0.
        if (sampleRateHz != mRate) {
            mRate = sampleRateHz;
            mFrame = new float[sampleRateHz / 100];
            mCoeffs = new double[TONES];
            for (int k = 0; k < TONES; k++) {
                mCoeffs[k] = 2 * Math.cos(2 * Math.PI * (BASE_HZ + k * STEP_HZ) / sampleRateHz);
            }
            mFill = 0;
        }
        for (int i = 0; i < samplesRead; i++) {
            mFrame[mFill++] = buffer[i];
            mSamples++;
            if (mFill == mFrame.length) {
                mFill = 0;
                onFrame(strongestTone());
            }
        }
    }

    /**
     * Index of the tone that clearly stands out in the frame, or NONE.
     */
    private int strongestTone() {
        // Runs a Goertzel filter for each tone over the frame and keeps the two largest powers.
        double best = 0, second = 0;
        int bestTone = NONE;
        for (int k = 0; k < TONES; k++) {
            double s1 = 0, s2 = 0, c = mCoeffs[k];
            for (float x : mFrame) {
                double s = x + c * s1 - s2;
                s2 = s1;
                s1 = s;
            }
            double power = s1 * s1 + s2 * s2 - c * s1 * s2;
            if (power > best) {
                second = best;
                best = power;
                bestTone = k;
            } else if (power > second) {
                second = power;
            }
        }
        // The tone counts only if its estimated amplitude is above 0.001 and its power is more
        // than four times the runner-up's, so noise or two mixed tones give NONE.
        double amplitude = 2 * Math.sqrt(best) / mFrame.length;
        return amplitude > 0.001 && best > 4 * second ? bestTone : NONE;
    }

    private void onFrame(int tone) {
        if (tone == NONE) {
            // Only the third silent frame in a row acts: it closes the pending run and drops any
            // half-read message; later silent frames do nothing until a tone resets the count.
            if (++mSilent == SILENT_FRAMES) {
                endRun();
                mRunTone = NONE;
                mLastSymbol = NONE;
                mNibbles = null;
            }
            return;
        }
        mSilent = 0;
        // A repeated tone only lengthens the run; it becomes a symbol when a different tone or
        // silence ends it.
        if (tone == mRunTone) {
            mRunFrames++;
            return;
        }
        endRun();
        mRunTone = tone;
        mRunFrames = 1;
        // The run began at the first sample of this frame.
        mRunStart = mSamples - mFrame.length;
    }

    private void endRun() {
        // Runs shorter than 2 frames are dropped, and a run equal to the last symbol is not taken
        // as a new symbol.
        if (mRunTone == NONE || mRunFrames < MIN_FRAMES || mRunTone == mLastSymbol) {
            mRunFrames = 0;
            return;
        }
        mRunFrames = 0;
        mLastSymbol = mRunTone;
        onSymbol(mRunTone);
    }

    private void onSymbol(int symbol) {
        // START begins a new message at any time, discarding a partial one.
        if (symbol == START) {
            mNibbles = new ByteArrayOutputStream();
            mMessageStart = mRunStart;
            mLastNibble = mHigh = NONE;
        } else if (mNibbles == null) {
            return;
        } else if (symbol == END) {
            byte[] bytes = mNibbles.toByteArray();
            mNibbles = null;
            // Clearing the last symbol keeps the next message's first symbol from being dropped as
            // a repeat.
            mLastSymbol = NONE;
            // The message must end on a whole byte and hold at least one trigger byte before the
            // checksum, e.g. "A" arrives as 0x41, 0x41 and the sums match.
            if (mHigh == NONE && bytes.length > 1) {
                int sum = 0;
                for (int i = 0; i < bytes.length - 1; i++) {
                    sum += bytes[i] & 0xFF;
                }
                if ((sum & 0xFF) == (bytes[bytes.length - 1] & 0xFF)) {
                    publish(new String(bytes, 0, bytes.length - 1, StandardCharsets.UTF_8));
                }
            }
        } else {
            // REPEAT stands for the nibble before it.
            int nibble = symbol == REPEAT ? mLastNibble : symbol;
            mLastNibble = nibble;
            if (mHigh == NONE) {
                mHigh = nibble;
            } else {
                mNibbles.write(mHigh << 4 | nibble);
                mHigh = NONE;
            }
        }
    }

    /**
     * latency_ms runs from the start of the START tone to now, e.g. 9600 samples at 48 kHz give
     * 200 ms.
     */
    private void publish(String trigger) {
        try {
            String json = new JSONObject()
                    .put("mode", "trigger")
                    .put("raw-indices", trigger)
                    .put("latency_ms", (mSamples - mMessageStart) * 1000 / mRate)
                    .toString();
            Log.d(TAG, "heard " + json);
            // Listeners are called one after another on the recording thread.
            for (TriggerListener listener : mListeners) {
                listener.onTrigger(json);
            }
        } catch (JSONException e) {
            Log.e(TAG, "Fail to write trigger", e);
        }
    }
}
