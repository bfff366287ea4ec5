/*
 * Starts the app once and checks what launching sets up: the Live screen with both Lottie
 * animations loaded, CrashHandler as the default uncaught-exception handler, and the unique work
 * "range" enqueued. It then walks the window's view tree and prints every visible non-empty text,
 * so the screen can be read in the test output.
 */
package com.selrodor.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import ccue.CrashHandler;

import com.airbnb.lottie.LottieAnimationView;

import com.selrodor.cue.R;
import com.selrodor.live.fragments.CUELightShowFragment;

import org.junit.Test;

import java.util.List;

/**
 * The README's start: the stand-in server, then SplashActivity into CUEActivity; prints
 * the texts that the screen shows.
 */
public class LaunchTest extends ServerTest {
    @Test
    public void launchOpensLiveWithServicesAndDailyUpdate() throws Exception {
        CueApp.ready();
        app = CueApp.start(null);
        CueApp.waitFor(() -> app.screen() instanceof CUELightShowFragment);
        LottieAnimationView logo = app.activity.findViewById(R.id.light_show_logo_animation);
        LottieAnimationView drawer = app.activity.findViewById(R.id.cue_navigation_animation);
        // The wait passes only when both the logo and the drawer animation have a composition.
        CueApp.waitFor(() -> logo.getComposition() != null && drawer.getComposition() != null);
        assertTrue(Thread.getDefaultUncaughtExceptionHandler() instanceof CrashHandler);
        List<WorkInfo> work = WorkManager.getInstance(app.activity).getWorkInfosForUniqueWork("range").get();
        // Only the first entry of the unique work is checked, and an empty list would fail here
        // with an index error.
        assertEquals(WorkInfo.State.ENQUEUED, work.get(0).getState());
        StringBuilder screen = new StringBuilder();
        texts(app.activity.getWindow().getDecorView(), screen);
        System.out.println("CUEActivity shows:" + screen);
    }

    /**
     * Walks the tree depth-first. A view that is not VISIBLE is skipped together with its whole
     * subtree, and each non-empty TextView adds its text on a new indented line, in child order.
     */
    private static void texts(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append("\n  ").append(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
