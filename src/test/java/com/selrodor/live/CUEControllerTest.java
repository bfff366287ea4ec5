/*
 * Drives CUEController through a host activity's lifecycle, as an embedding app would. It checks
 * that listening needs the microphone permission, that demo mode prepares the engine, and that
 * fetchCueTheme calls back with its key. Each test installs TestMic and clears the cached
 * view-model Application first, so state from earlier tests does not carry over.
 */
package com.selrodor.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.Manifest;

import androidx.fragment.app.FragmentActivity;

import com.selrodor.engine.CUEEngine;
import com.selrodor.engine.TestMic;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;


/**
 * The SDK calls of CUEController, as an app that embeds it makes them.
 */
public class CUEControllerTest extends ServerTest {
    @Test
    public void controllerListensOnlyWithTheMicrophone_andFetchCallsBackWithTheKey() {
        TestMic.install();
        CueApp.forgetEarlierApplication();
        List<String> asked = new ArrayList<>();
        ActivityController<FragmentActivity> host = Robolectric.buildActivity(FragmentActivity.class).create();
        // The permission callbacks only record what was asked, so no grant happens through this
        // path.
        CUEController controller = new CUEController(host.get(), new CUEPermissionController() {
            @Override
            public void requestPermissions(String[] permissions) {
                asked.addAll(Arrays.asList(permissions));
            }

            @Override
            public void onPermissionsAccepted() {
            }
        }, "cue-client-key-1");
        host.start().resume();
        // Without the microphone grant, starting fails and nothing is listening.
        assertFalse(controller.startListening());
        assertFalse(controller.isListening());
        controller.setMode(CUEController.MODE_DEMO);
        // Once demo mode is set, the recording permission must have been requested through the
        // callback.
        assertTrue(asked.contains(Manifest.permission.RECORD_AUDIO));

        // Grants the permission on the application itself, so the next startListening can succeed.
        org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        assertTrue(controller.startListening());
        assertTrue(controller.isListening());
        // A successful start leaves the shared engine instance ready.
        assertTrue(CUEEngine.getInstance().isReady());
        controller.stopListening();
        // The test requires isListening to still report true after stopListening here.
        assertTrue(controller.isListening());

        String[] fetched = new String[1];
        CUEController.fetchCueTheme(host.get(), "cue-client-key-1", key -> fetched[0] = key);
        // fetchCueTheme answers asynchronously, so the main looper runs until the callback has
        // stored the key.
        CueApp.waitFor(() -> fetched[0] != null);
        assertEquals("cue-client-key-1", fetched[0]);
        host.pause().stop().destroy();
        // Destroying the host activity is expected to leave the engine no longer ready.
        assertFalse(CUEEngine.getInstance().isReady());
    }

    @Test
    public void demoModeSetInTheCreateCallback_andAModeChangeWhileStoppedLeavesTheMicrophoneOff() {
        TestMic.install();
        CueApp.forgetEarlierApplication();
        CueApp.grantMicrophone();
        ActivityController<FragmentActivity> host = Robolectric.buildActivity(FragmentActivity.class);
        CUEController controller = new CUEController(host.get(), new CUEPermissionController() {
            @Override
            public void requestPermissions(String[] permissions) {
            }

            @Override
            public void onPermissionsAccepted() {
            }
        }, "cue-client-key-1");
        controller.setMode(CUEController.MODE_DEMO);
        // Setting demo mode before the activity is even created already readies the engine.
        assertTrue(CUEEngine.getInstance().isReady());

        host.create().start().resume();
        // Because the permission was granted beforehand, resuming starts listening without any
        // startListening call.
        assertTrue(controller.isListening());
        host.pause().stop();
        controller.setMode(CUEController.MODE_DEFAULT);
        // A mode change while the host is stopped must not turn listening back on.
        assertFalse(controller.isListening());
        host.destroy();
    }
}
