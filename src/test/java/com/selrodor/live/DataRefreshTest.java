/*
 * Checks how a key's data gets loaded outside the normal screen flow. It covers the worker run by
 * hand against a CueServer, fetchCueTheme's callback, data kept from an earlier run when the
 * server is gone, and the generic error message for a refused key or no server. setUp grants the
 * microphone and marks onboarding done, so the activity goes straight to its screens. Each test
 * starts its own server where it needs one.
 */
package com.selrodor.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.work.Data;
import androidx.work.ListenableWorker;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.WorkerParameters;

import ccue.PermissionSettings;

import com.selrodor.cue.R;
import com.selrodor.engine.TestMic;
import com.selrodor.live.fragments.CUELightShowInstructionsFragment;
import com.selrodor.live.repository.worker.CUEDataUpdateWorker;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicReference;

import stubs.CueServer;

/**
 * The daily worker and fetchCueTheme load the data of
 * a key; a refused key or no server ends in the generic error message.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = TestMic.class)
public class DataRefreshTest {
    private final Application context = RuntimeEnvironment.getApplication();
    /**
     * Null when a test runs without a server or has already stopped it; tearDown checks this
     * before stopping.
     */
    private CueServer server;

    @Before
    public void setUp() {
        TestMic.install();
        CueApp.grantMicrophone();
        PermissionSettings.getInstance(context).setOnboardingCompleted();
    }

    @After
    public void tearDown() {
        if (server != null) {
            server.stop();
        }
    }

    private UUID dailyWork() throws Exception {
        // Lists work under the unique name the daily worker is scheduled with; finished entries
        // are dropped, so exactly one live schedule must remain.
        List<WorkInfo> work = WorkManager.getInstance(context).getWorkInfosForUniqueWork("range").get();
        work.removeIf(info -> info.getState().isFinished());
        assertEquals(1, work.size());
        // A new id here means the schedule was replaced, which the first test waits for.
        return work.get(0).getId();
    }

    @Test
    public void dailyWorkerFetchesDataOfKey_andReschedules() throws Exception {
        server = CueServer.start(CueServer.DEFAULT_PORT);
        UUID scheduled = dailyWork();
        // The worker's input: the key whose data to fetch and a start time, under the argument
        // names it is given.
        Data input = new Data.Builder().putString("arg:api_key", "cue-demo-key-1")
                .putString("arg:start_time", "03:00").build();
        // Built directly with an inline executor, so anything posted to that executor runs on the
        // calling thread.
        CUEDataUpdateWorker worker = new CUEDataUpdateWorker(context, new WorkerParameters(UUID.randomUUID(),
                input, Collections.singletonList("range"), new WorkerParameters.RuntimeExtras(), 0,
                Runnable::run, null, null, null, null));

        assertEquals(ListenableWorker.Result.success(), worker.doWork());
        // The replacement schedule can appear after doWork returns, so the looper keeps running
        // until a live id differs from the one seen before.
        CueApp.waitFor(() -> {
            try {
                return !dailyWork().equals(scheduled);
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        // The server must have recorded a data request for exactly this key.
        assertTrue(server.requests.contains("GET /data/cue-demo-key-1"));
    }

    @Test
    public void fetchCueThemeCallsBackWithKey() throws Exception {
        server = CueServer.start(CueServer.DEFAULT_PORT);
        AtomicReference<String> fetched = new AtomicReference<>();
        CUEController.fetchCueTheme(context, "cue-client-key-1", fetched::set);
        CueApp.waitFor(() -> fetched.get() != null);
        assertEquals("cue-client-key-1", fetched.get());
    }

    private void assertGenericError(String apiKey) {
        CueApp app = CueApp.open(new Intent(context, CUEActivity.class).putExtra(CUEActivity.EXTRA_CUE_API_KEY, apiKey));
        // The snackbar text view exists only once the error has been shown, so this waits for the
        // failed load to surface.
        CueApp.waitFor(() -> app.activity.findViewById(com.google.android.material.R.id.snackbar_text) != null);
        TextView message = app.activity.findViewById(com.google.android.material.R.id.snackbar_text);
        assertEquals(context.getString(R.string.cue_generic_error_message), message.getText().toString());
        // Live's instructions open, empty
        app.activity.findViewById(R.id.cue_ls_instructions).performClick();
        // The screen change goes through the host's child fragments, so the test waits for the
        // instructions screen to become current.
        CueApp.waitFor(() -> app.screen() instanceof CUELightShowInstructionsFragment);
        assertEquals(0, ((RecyclerView) app.activity.findViewById(R.id.cue_instructions_list)).getChildCount());
        // Pauses, stops and destroys the activity, then drains the looper.
        app.close();
    }

    @Test
    public void refusedKeyShowsGenericError() throws Exception {
        server = CueServer.start(CueServer.DEFAULT_PORT);
        assertGenericError("no-such-key");
    }

    @Test
    public void keptDataServesNextStartWithoutServer() throws Exception {
        server = CueServer.start(CueServer.DEFAULT_PORT);
        Intent intent = new Intent(context, CUEActivity.class).putExtra(CUEActivity.EXTRA_CUE_API_KEY, "cue-client-key-1");
        CueApp app = CueApp.open(intent);
        // Waiting for the data first ensures it was loaded and kept before the server goes away.
        CueApp.waitFor(() -> app.dataViewModel().getCueData().getValue() != null);
        app.close();
        server.stop();
        // Cleared so tearDown does not stop the same server again.
        server = null;

        CueApp next = CueApp.open(intent);
        CueApp.waitFor(() -> next.dataViewModel().getCueData().getValue() != null);
        // The second start, with no server running, still gets its title from the kept data.
        assertEquals("Stadium Lights", next.dataViewModel().getCueData().getValue().getTitle());
        next.close();
    }

    @Test
    public void noServerShowsGenericError() {
        // No server is started here, so the load for this key cannot reach one.
        assertGenericError("cue-client-key-2");
    }
}
