package com.selrodor.live;

import static org.junit.Assert.assertEquals;

import android.graphics.Color;

import ccue.LightShowUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The rules the show's strobe and sound rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class LightShowUtilsTest {
    @Test
    public void strobePicksTheThirdColourByItsOwnProbability_andVolumeIsAFraction() {
        int[] colors = {Color.RED, Color.GREEN, Color.TRANSPARENT};
        assertEquals(Color.TRANSPARENT, LightShowUtils.pickRandomValue(colors, new float[]{0f, 0f, 1f}));
        assertEquals(Color.RED, LightShowUtils.pickRandomValue(colors, new float[]{1f, 0f, 0f}));
        assertEquals(0.25f, LightShowUtils.normalizeVolume(0.257f), 1e-6f);
        assertEquals(0.8f, LightShowUtils.normalizeVolume(2f), 1e-6f);
    }
}
