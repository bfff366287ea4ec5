package com.selrodor.engine;

import android.media.AudioRecord;
import android.media.AudioSystem;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowAudioSystem;
import org.robolectric.shadows.ShadowAudioTrack;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.ShortBuffer;
import java.util.ArrayDeque;

/**
 * The room of a test: what AudioTrack plays, or play() is given, is what AudioRecord reads next
 * (silence otherwise). Shadows AudioSystem for a 48 kHz output rate, which AudioRecorderProvider
 * needs. Use with @Config(shadows = TestMic.class) and call install() before the app starts.
 */
@Implements(AudioSystem.class)
public class TestMic extends ShadowAudioSystem {
    private static final ArrayDeque<Short> sRoom = new ArrayDeque<>();
    private static volatile boolean sFailing;

    @Implementation
    protected static int getPrimaryOutputSamplingRate() {
        return CUEEngine.TX_RATE;
    }

    public static void install() {
        synchronized (sRoom) {
            sRoom.clear();
        }
        ShadowAudioTrack.addAudioDataListener((track, pcm, format) -> play(pcm));
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInShortArray(short[] buffer, int offset, int size, boolean blocking) {
                if (sFailing) {
                    sFailing = false;
                    return AudioRecord.ERROR_INVALID_OPERATION;
                }
                try {
                    Thread.sleep(1);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
                synchronized (sRoom) {
                    for (int i = 0; i < size; i++) {
                        Short sample = sRoom.poll();
                        buffer[offset + i] = sample != null ? sample : 1; // a faint floor: all-zero input makes the recorder switch sources
                    }
                }
                return size;
            }
        });
    }

    /**
     * The next read fails, as a microphone taken by another app does; failing() until it has.
     */
    public static void failNextRead() {
        sFailing = true;
    }

    public static boolean failing() {
        return sFailing;
    }

    /**
     * The sound of a trigger, as the engine sends it.
     */
    public static void playTrigger(String trigger) {
        play(CUEEngine.encode(trigger, CUEEngine.TX_RATE));
    }

    private static void play(byte[] pcm) {
        ShortBuffer samples = ByteBuffer.wrap(pcm).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer();
        synchronized (sRoom) {
            while (samples.hasRemaining()) {
                sRoom.add(samples.get());
            }
        }
    }
}
