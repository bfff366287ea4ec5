/*
 * Checks how a trigger becomes the app's current tone and which screen that tone opens. Each test
 * starts the app itself through CueApp.start and keeps it in the inherited app field. The hear
 * helper plays a trigger through TestMic and returns whatever tone replaces the previous one, so a
 * test can assert on ids, types and latency. The tests cover a repeat dropped by a cooldown,
 * listening that resumes on new data after a microphone failure, a trigger outside show time,
 * screens chosen by tone type, and a trigger handed in as JSON at start.
 */
package com.selrodor.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;


import com.selrodor.engine.TestMic;
import com.selrodor.live.fragments.CUELightShowFragment;
import com.selrodor.live.fragments.CUETriviaInstructionsFragment;
import com.selrodor.live.fragments.CUEUpnFragment;
import com.selrodor.live.model.CUETone;

import org.junit.Before;
import org.junit.Test;


/**
 * A trigger heard by the microphone, or handed in by the activity, becomes the
 * data's tone and opens its screen.
 */
public class HearToneTest extends ServerTest {

    @Before
    public void setUp() {
        CueApp.ready();
    }

    /**
     * The wait compares tone references, so it ends only when a new tone object appears. A repeat
     * that is dropped still has to produce a fresh tone, here one with UNKNOWN_ID.
     */
    private CUETone hear(String trigger) {
        CUETone before = app.tone();
        TestMic.playTrigger(trigger);
        CueApp.waitFor(() -> app.tone() != before);
        return app.tone();
    }

    @Test
    public void heardTriggerOpensItsScreen_andCooldownDropsRepeat() {
        app = CueApp.start(null);
        CUETone tone = hear("4.5.6");
        assertEquals(401, tone.getId());
        assertEquals(1, tone.getType());
        assertTrue(tone.getDetectionLatency() > 0);
        CueApp.waitFor(() -> app.screen() instanceof CUEUpnFragment);

        app.activity.onBackPressed();
        CueApp.waitFor(() -> app.screen() instanceof CUELightShowFragment);
        // The same trigger, heard again right after the first and back on Live, comes back as
        // UNKNOWN_ID instead of opening its screen again.
        assertEquals(CUETone.UNKNOWN_ID, hear("4.5.6").getId());
    }

    @Test
    public void listeningStartsAgainOnTheNextDataAfterTheMicrophoneFailed() {
        app = CueApp.start(null);
        TestMic.failNextRead();
        CueApp.waitFor(() -> !TestMic.failing());
        Object before = app.dataViewModel().getCueData().getValue();
        // Listening is expected to resume only after this forced reload. The wait compares the
        // LiveData value by reference, so it ends once a new data object is posted.
        app.dataViewModel().loadData(true);
        CueApp.waitFor(() -> app.dataViewModel().getCueData().getValue() != before);
        assertEquals(401, hear("4.5.6").getId());
    }

    @Test
    public void triggerOutsideShowTimeIsIgnored() {
        app = CueApp.start(null);
        CUETone tone = hear("2.3.9");
        assertEquals(CUETone.IGNORE_ID, tone.getId());
        assertTrue(app.screen() instanceof CUELightShowFragment);
    }

    @Test
    public void toneOpensTheScreenOfItsType() {
        app = CueApp.start(null);
        assertEquals(102, hear("1.2.4").getId());
        // The show must be running before the second trigger, so the trivia tone arrives during a
        // show.
        CueApp.waitFor(() -> ((CUELightShowFragment) app.screen()).isRunning());
        CUETone trivia = hear("3.4.5");
        assertEquals(4, trivia.getType());
        assertFalse(trivia.isDemo());
        CueApp.waitFor(() -> app.screen() instanceof CUETriviaInstructionsFragment);
    }

    @Test
    public void externalTriggerIsHandedOnAtItsTime() {
        long sent = System.currentTimeMillis() - 2000;
        // The JSON's date lies 2000 ms in the past and delay_s is 1, so the test expects a
        // detection latency of at least those 1000 ms.
        app = CueApp.start("{\"date\":" + sent + ",\"delay_s\":1,\"trigger\":\"4.5.6\"}");
        CueApp.waitFor(() -> app.tone() != null && app.tone().getId() == 401);
        assertTrue(app.tone().getDetectionLatency() >= 1000);
        CueApp.waitFor(() -> app.screen() instanceof CUEUpnFragment);
    }
}
