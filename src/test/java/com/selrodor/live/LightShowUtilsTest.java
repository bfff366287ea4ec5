/*
 * Unit checks on LightShowUtils and MediaUtils under Robolectric, without starting the app: a
 * weighted colour choice, volume normalising, a sound that starts late or on time, and a video
 * copy that fails.
 */
package com.selrodor.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;

import ccue.LightShowUtils;
import ccue.MediaUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;

/**
 * The rules the show's strobe, sound and saved video rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class LightShowUtilsTest {
    @Test
    public void strobePicksTheThirdColourByItsOwnProbability_andVolumeIsAFraction() {
        int[] colors = {Color.RED, Color.GREEN, Color.TRANSPARENT};
        // A weight of 1 on one entry and 0 on the rest makes the pick certain; this is checked for
        // the last entry and for the first.
        assertEquals(Color.TRANSPARENT, LightShowUtils.pickRandomValue(colors, new float[]{0f, 0f, 1f}));
        assertEquals(Color.RED, LightShowUtils.pickRandomValue(colors, new float[]{1f, 0f, 0f}));
        // 0.257 normalises to 0.25, and an out-of-range 2 normalises to 0.8.
        assertEquals(0.25f, LightShowUtils.normalizeVolume(0.257f), 1e-6f);
        assertEquals(0.8f, LightShowUtils.normalizeVolume(2f), 1e-6f);
    }

    @Test
    public void bundledSoundPlays_andOneTooLateToHearGivesTheVolumeBack() {
        Application context = RuntimeEnvironment.getApplication();
        // Every media source reports a 1000 ms duration with no preparation delay, so the bundled
        // sound can be prepared.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        AudioManager audio = context.getSystemService(AudioManager.class);
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 3, 0);

        // The sound is started 6000 ms in the past, with 5000 as the last argument, which makes it
        // too late: the player ends and the music volume is back at the 3 set above.
        MediaPlayer late = LightShowUtils.playSound(context, "cue_demo_loading", 0.5f, System.currentTimeMillis() - 6000, 5000);
        shadowOf(context.getMainLooper()).idle();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(late).getState());
        assertEquals(3, audio.getStreamVolume(AudioManager.STREAM_MUSIC));

        MediaPlayer onTime = LightShowUtils.playSound(context, "cue_demo_loading", 0.5f, System.currentTimeMillis(), 5000);
        // With the current time as start, the same sound is playing straight away.
        assertTrue(onTime.isPlaying());
    }

    @Test
    public void videoThatCannotBeCopiedLeavesNoMediaEntry() {
        Application context = RuntimeEnvironment.getApplication();
        // No file exists at none.mp4, so the copy cannot succeed. The test waits until a URI is
        // deleted from the content resolver, so no media entry is left.
        MediaUtils.INSTANCE.saveVideo(context, new File(context.getFilesDir(), "none.mp4").getPath(), "video1");
        CueApp.waitFor(() -> !shadowOf(context.getContentResolver()).getDeletedUris().isEmpty());
    }
}
