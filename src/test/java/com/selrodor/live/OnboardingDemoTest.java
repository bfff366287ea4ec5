/*
 * Covers two first-start paths. Without a stored onboarding flag the app opens onboarding: the
 * test pages through the ViewPager by clicking each page's buttons, answers the microphone request
 * by hand, and checks what PermissionSettings keeps. With the microphone granted and onboarding
 * marked done, the test opens the demo list and plays three demos in turn. Each demo's trigger has
 * to come back as a demo tone and open its screen under the "cue-demo" tag inside the list. Back
 * must then close it again while the list stays the current screen.
 */
package com.selrodor.live;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import ccue.PermissionSettings;

import com.selrodor.cue.R;
import com.selrodor.engine.TestMic;
import com.selrodor.live.fragments.CUEDemoListFragment;
import com.selrodor.live.fragments.CUEDemoTriggerFragment;
import com.selrodor.live.fragments.CUELightShowFragment;
import com.selrodor.live.fragments.CUEOnboardingFragment;
import com.selrodor.live.fragments.CUESelfieCamFragment;
import com.selrodor.live.fragments.CUETriviaInstructionsFragment;
import com.selrodor.live.fragments.OnboardingPageFragment;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.Arrays;


/**
 * Onboarding on a first start without permissions; a demo's trigger played
 * through the speaker is heard back and runs its screen.
 */
public class OnboardingDemoTest extends ServerTest {

    @Before
    public void setUp() {
        // The test microphone is put in place before any app start, so a demo played through the
        // speaker can be heard back.
        TestMic.install();
    }

    /**
     * Pages are child fragments, found by their "arg:position" argument. Only pages the pager has
     * created can be found; otherwise the AssertionError names the missing position.
     */
    private View page(CUEOnboardingFragment onboarding, int position) {
        for (Fragment fragment : onboarding.getChildFragmentManager().getFragments()) {
            if (fragment instanceof OnboardingPageFragment && fragment.requireArguments().getInt("arg:position") == position) {
                return fragment.requireView();
            }
        }
        throw new AssertionError("no page " + position);
    }

    @Test
    public void onboardingSubmitAsksAndSkipSkips() {
        app = CueApp.start(null);
        CueApp.waitFor(() -> app.screen() instanceof CUEOnboardingFragment);
        CUEOnboardingFragment onboarding = (CUEOnboardingFragment) app.screen();
        ViewPager pager = onboarding.requireView().findViewById(R.id.cue_onboarding_pager);
        // The invitation's button moves the pager from item 0 to item 1, which shows the page with
        // position 0.
        onboarding.requireView().findViewById(R.id.cue_onboarding_invitation_submit).performClick();
        assertEquals(1, pager.getCurrentItem());

        page(onboarding, 0).findViewById(R.id.cue_onboarding_submit).performClick();
        ShadowActivity.PermissionsRequest request = shadowOf(app.activity).getLastRequestedPermission();
        assertArrayEquals(new String[]{Manifest.permission.RECORD_AUDIO}, request.requestedPermissions);
        // Robolectric only records the permission request, so the test grants the permission and
        // hands the result to the activity itself.
        CueApp.grantMicrophone();
        app.activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        CueApp.waitFor(() -> pager.getCurrentItem() == 2);

        // Skip on the next page moves the pager two items ahead, to item 3.
        page(onboarding, 1).findViewById(R.id.cue_onboarding_skip).performClick();
        CueApp.waitFor(() -> pager.getCurrentItem() == 3);
        page(onboarding, 2).findViewById(R.id.cue_onboarding_submit).performClick();

        CueApp.waitFor(() -> app.screen() instanceof CUELightShowFragment);
        PermissionSettings settings = PermissionSettings.getInstance(RuntimeEnvironment.getApplication());
        assertTrue(settings.isOnboardingCompleted());
        // After the skip, only the microphone is stored as a granted permission.
        assertEquals(Arrays.asList(Manifest.permission.RECORD_AUDIO), Arrays.asList(settings.getPermissions(app.activity)));
    }

    @Test
    public void demoTriggerPlayedIsHeardBack() {
        CueApp.grantMicrophone();
        // Marking onboarding done and granting the microphone first makes the start skip
        // onboarding.
        PermissionSettings.getInstance(RuntimeEnvironment.getApplication()).setOnboardingCompleted();
        app = CueApp.start(null);
        app.host().switchFragment(CUEDemoListFragment.newInstance());
        CueApp.waitFor(() -> app.screen() instanceof CUEDemoListFragment && ((CUEDemoListFragment) app.screen()).isDataReady());
        CUEDemoListFragment demoList = (CUEDemoListFragment) app.screen();
        RecyclerView list = demoList.requireView().findViewById(R.id.cue_demo_list);
        // A RecyclerView builds its item views only during layout. The list is therefore measured
        // and laid out at 1080 by 1920, so getChildAt returns the first items.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        String[] triggers = {"1.2.0", "demo-sc-03", "demo-trivia-03"};
        Class<?>[] screens = {CUELightShowFragment.class, CUESelfieCamFragment.class, CUETriviaInstructionsFragment.class};
        for (int i = 0; i < triggers.length; i++) {
            list.getChildAt(i).performClick();
            CueApp.waitFor(() -> demoList.getChildFragmentManager().findFragmentByTag("cue-demo") instanceof CUEDemoTriggerFragment);
            View play = demoList.getChildFragmentManager().findFragmentByTag("cue-demo").requireView().findViewById(R.id.cue_demo_submit);
            CueApp.waitFor(play::isEnabled);
            play.performClick();

            // Copies into locals so the lambdas can use them, because the loop index is not
            // effectively final.
            String trigger = triggers[i];
            CueApp.waitFor(() -> app.tone() != null && app.tone().isDemo() && trigger.equals(app.tone().getTrigger()));
            Class<?> screen = screens[i];
            CueApp.waitFor(() -> screen.isInstance(demoList.getChildFragmentManager().findFragmentByTag("cue-demo")));
            // back closes the demo, within the list
            for (int press = 0; press < 3 && demoList.getChildFragmentManager().findFragmentByTag("cue-demo") != null; press++) {
                app.activity.onBackPressed();
                CueApp.waitFor(() -> true);
            }
            assertNull(demoList.getChildFragmentManager().findFragmentByTag("cue-demo"));
            assertSame(demoList, app.screen());
        }
    }
}
