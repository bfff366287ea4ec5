package com.selrodor.live;

import com.selrodor.engine.TestMic;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import stubs.CueServer;

/**
 * Base of the tests that run the app against the stand-in server, started once per class; the
 * app a test started is closed after it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = TestMic.class)
public abstract class ServerTest {
    static CueServer server;
    CueApp app;

    @BeforeClass
    public static void startServer() throws Exception {
        server = CueServer.start(CueServer.DEFAULT_PORT);
    }

    @After
    public void closeApp() {
        if (app != null) {
            app.close();
        }
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }
}
