package com.selrodor.live;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import ccue.PermissionSettings;

import com.selrodor.cue.R;
import com.selrodor.engine.TestMic;
import com.selrodor.lightshow.SplashActivity;
import com.selrodor.live.model.CUETone;
import com.selrodor.live.viewmodel.CUEDataViewModel;
import com.selrodor.live.viewmodel.CUEToneViewModel;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * Starts the app as a user does (SplashActivity, then the CUEActivity it starts) and waits on it.
 */
final class CueApp {
    final ActivityController<CUEActivity> controller;
    final CUEActivity activity;

    private CueApp(ActivityController<CUEActivity> controller) {
        this.controller = controller;
        this.activity = controller.get();
    }

    /**
     * A microphone the test can play into, granted, and onboarding done.
     */
    static void ready() {
        TestMic.install();
        grantMicrophone();
        PermissionSettings.getInstance(RuntimeEnvironment.getApplication()).setOnboardingCompleted();
    }

    static void grantMicrophone() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
    }

    static CueApp start(String trigger) {
        Robolectric.buildActivity(SplashActivity.class).setup();
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        if (trigger != null) {
            intent.putExtra(CUEActivity.EXTRA_CUE_TRIGGER, trigger);
        }
        CueApp app = open(intent);
        CueApp.waitFor(() -> app.dataViewModel().getCueData().getValue() != null);
        return app;
    }

    /**
     * Starts CUEActivity with the intent, as another caller of it does, without waiting for data.
     */
    static CueApp open(Intent intent) {
        forgetEarlierApplication();
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "cue-test-device");
        return new CueApp(Robolectric.buildActivity(CUEActivity.class, intent).setup());
    }

    /**
     * The shared AndroidViewModelFactory keeps the first Application of the JVM; each test has its
     * own.
     */
    static void forgetEarlierApplication() {
        try {
            Field instance = ViewModelProvider.AndroidViewModelFactory.class.getDeclaredField("sInstance");
            instance.setAccessible(true);
            instance.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    CUEDataViewModel dataViewModel() {
        return new ViewModelProvider(activity).get(CUEDataViewModel.class);
    }

    CUETone tone() {
        CUEToneViewModel toneViewModel = new ViewModelProvider(activity).get(CUEToneViewModel.class);
        return (CUETone) toneViewModel.getTrigger().getValue();
    }

    CUEFragment host() {
        return (CUEFragment) activity.getSupportFragmentManager().findFragmentById(R.id.cue_fragment);
    }

    /**
     * The screen the host shows now.
     */
    Fragment screen() {
        return host().getChildFragmentManager().findFragmentById(R.id.cue_fragment_container);
    }

    /**
     * Runs the main looper until the condition holds; fails after 10 s.
     */
    static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            assertTrue("timed out", System.currentTimeMillis() < end);
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /**
     * Lets the show's clock run for ms.
     */
    static void play(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /**
     * Lets the show's clock run while the work off the main thread goes on, until the condition
     * holds.
     */
    static void playUntil(BooleanSupplier condition) {
        waitFor(() -> {
            play(50);
            return condition.getAsBoolean();
        });
    }

    void close() {
        controller.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
