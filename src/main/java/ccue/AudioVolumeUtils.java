package ccue;

import android.content.Context;
import android.media.AudioManager;

/**
 * Reads and sets the music stream volume; each setter returns the volume it replaced.
 */
public final class AudioVolumeUtils {

    private static AudioManager audio(Context context) {
        return (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    }

    public static int getVolume(Context context) {
        return audio(context).getStreamVolume(AudioManager.STREAM_MUSIC);
    }

    public static int setVolume(Context context, int volume) {
        return setStreamVolume(context, AudioManager.STREAM_MUSIC, volume);
    }

    /**
     * Halves the music volume; returns the previous one for restorePreviousAudioVolume.
     */
    public static int turnDownAudioVolume(Context context) {
        return setVolume(context, getVolume(context) / 2);
    }

    public static int restorePreviousAudioVolume(Context context, int previousVolume) {
        return setVolume(context, previousVolume);
    }

    public static int setStreamVolume(Context context, int stream, int volume) {
        AudioManager audioManager = audio(context);
        int previous = audioManager.getStreamVolume(stream);
        audioManager.setStreamVolume(stream, volume, 0);
        return previous;
    }

    /**
     * Sets the stream to a fraction (0..1) of its maximum volume.
     */
    public static int setStreamVolumeFraction(Context context, int stream, float fraction) {
        int max = audio(context).getStreamMaxVolume(stream);
        return setStreamVolume(context, stream, Math.round(max * fraction));
    }
}
