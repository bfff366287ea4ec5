/*
 * Opens UPN pages by starting the app with a trigger, then checks an image page that swipes on its
 * own and a web page with its buttons. Each button click is checked through the activity intent it
 * starts, read from Robolectric's ShadowApplication. The fields and lifecycle come from
 * ServerTest.
 */
package com.selrodor.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;

import androidx.viewpager.widget.ViewPager;

import com.selrodor.cue.R;

import com.selrodor.live.fragments.CUELightShowFragment;
import com.selrodor.live.fragments.CUEUpnFragment;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

import java.time.Duration;


/**
 * A UPN tone opens its page (images that swipe, or a web page) with working buttons.
 */
public class UpnTest extends ServerTest {

    @Before
    public void setUp() {
        CueApp.ready();
    }

    private View openUpn(String trigger) {
        // Here the trigger goes straight to CueApp.start instead of through ExternalTriggerSource.
        app = CueApp.start(trigger);
        CueApp.waitFor(() -> app.screen() instanceof CUEUpnFragment && app.screen().getView() != null);
        return app.screen().requireView();
    }

    private Intent click(View page, int button) {
        ShadowApplication shadowApp = shadowOf(RuntimeEnvironment.getApplication());
        // Drained so that the intent returned below is the one this click started, or null if it
        // started none.
        while (shadowApp.getNextStartedActivity() != null) {
            // drops the intents started before the click
        }
        page.findViewById(button).performClick();
        return shadowApp.getNextStartedActivity();
    }

    @Test
    public void imageUpnShowsAndSwipesItsImages_andButtonsAct() {
        View page = openUpn("4.5.6");
        ViewPager pager = page.findViewById(R.id.cue_upn_images);
        assertEquals(2, pager.getAdapter().getCount());
        // The test waits until the first image has loaded before it checks the timed swiping.
        CueApp.waitFor(() -> ((ImageView) pager.getChildAt(0).findViewById(R.id.cue_upn_image)).getDrawable() != null);
        assertEquals(0, pager.getCurrentItem());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // Idling the main looper for 3 s swipes to the second image, and another 3 s wraps back to
        // the first.
        assertEquals(1, pager.getCurrentItem());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(0, pager.getCurrentItem());

        Intent url = click(page, R.id.cue_upn_button_01);
        assertEquals(Intent.ACTION_VIEW, url.getAction());
        assertEquals("http://127.0.0.1:8089/pages/venue.html", url.getDataString());
        Intent map = click(page, R.id.cue_upn_button_02);
        assertEquals(Intent.ACTION_VIEW, map.getAction());
        assertTrue(map.getDataString(), map.getDataString().startsWith("geo:40.4168,-3.7038?q="));
        // The third button starts no checked intent but leaves the page for the light show.
        click(page, R.id.cue_upn_button_03);
        CueApp.waitFor(() -> app.screen() instanceof CUELightShowFragment);
    }

    @Test
    public void webUpnLoadsItsPage_andShowsOnlyItsButtons() {
        View page = openUpn("4.5.7");
        WebView webView = page.findViewById(R.id.cue_upn_webview);
        assertNotNull(webView);
        // Robolectric's WebView shadow records the last loaded URL, which here is the page the
        // tone names.
        assertEquals("http://127.0.0.1:8089/pages/venue.html", shadowOf(webView).getLastLoadedUrl());
        assertEquals(View.VISIBLE, page.findViewById(R.id.cue_upn_button_01).getVisibility());
        // A web page shows only the first button and hides the other two.
        assertEquals(View.GONE, page.findViewById(R.id.cue_upn_button_02).getVisibility());
        assertEquals(View.GONE, page.findViewById(R.id.cue_upn_button_03).getVisibility());
    }
}
