/*
 * Opens the main activity for a served key with the navigation menu on, then checks that the data
 * themes the drawer and fills the screens it opens: help, info, a web page and instructions. setUp
 * waits until the live item's title comes from the data, so every test starts after the data has
 * arrived. select drives the drawer as a tap would, and app.screen() reports which child screen
 * the host now shows.
 */
package com.selrodor.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;

import ccue.FragmentFactory;

import com.google.android.material.navigation.NavigationView;
import com.selrodor.cue.R;
import com.selrodor.live.fragments.CUEHelpFragment;
import com.selrodor.live.fragments.CUEInfoFragment;
import com.selrodor.live.fragments.CUELightShowFragment;
import com.selrodor.live.fragments.CUELightShowInstructionsFragment;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;


/**
 * The data of the key reaches the drawer and the screens it opens.
 */
public class DataScreensTest extends ServerTest {
    /**
     * The drawer's menu, found once in setUp and used by select and the title checks.
     */
    private Menu menu;

    @Before
    public void setUp() {
        CueApp.ready();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CUEActivity.class)
                .putExtra(CUEActivity.EXTRA_CUE_API_KEY, "cue-client-key-1")
                .putExtra(CUEActivity.EXTRA_CUE_ENABLE_NAVIGATION_MENU, true);
        // open does not wait for data, so the title wait below does that job.
        app = CueApp.open(intent);
        menu = ((NavigationView) app.activity.findViewById(R.id.cue_navigation_view)).getMenu();
        // The live item's title changes to this text only after the data is applied, which makes
        // it a reliable signal that loading has finished.
        CueApp.waitFor(() -> "Live Show".contentEquals(menu.findItem(R.id.nav_live).getTitle()));
    }

    /**
     * Opens the drawer and taps the item, as a user does; the drawer's closing animation, which
     * needs frames drawn, is ended at once.
     */
    private void select(int id) {
        DrawerLayout drawer = app.activity.findViewById(R.id.cue_drawer_layout);
        // Opening and closing with animation off means no frames need drawing; the idle that
        // follows then completes the fragment change.
        drawer.openDrawer(GravityCompat.START, false);
        menu.performIdentifierAction(id, 0);
        drawer.closeDrawer(GravityCompat.START, false);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String text(int id) {
        return ((TextView) app.activity.findViewById(id)).getText().toString();
    }

    @Test
    public void dataThemesDrawer() {
        NavigationView navigation = app.activity.findViewById(R.id.cue_navigation_view);
        View header = navigation.getHeaderView(0).findViewById(R.id.cue_navigation_header);
        // The header background must be a plain colour drawable with exactly this colour.
        assertEquals(0xFFFF5722, ((ColorDrawable) header.getBackground()).getColor());
        assertEquals("FAQ", menu.findItem(R.id.nav_help).getTitle().toString());
        assertEquals("About", menu.findItem(R.id.nav_info).getTitle().toString());
        // With the data loaded, the QR image is shown and the navigation animation is hidden.
        assertEquals(View.VISIBLE, app.activity.findViewById(R.id.qr_code_image).getVisibility());
        assertEquals(View.GONE, app.activity.findViewById(R.id.cue_navigation_animation).getVisibility());
        // Id 1 is a literal menu id, not an R.id entry. Its icon becomes a bitmap only once
        // loaded, so the test waits for that.
        assertEquals("Venue Map", menu.findItem(1).getTitle().toString());
        CueApp.waitFor(() -> menu.findItem(1).getIcon() instanceof BitmapDrawable);
    }

    @Test
    public void drawerOpensScreens_andBackReturnsToLive() {
        select(R.id.nav_help);
        assertTrue(app.screen() instanceof CUEHelpFragment);
        // Back from a drawer screen must return to the live screen rather than leave the activity;
        // idle lets the fragment change finish.
        app.activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(app.screen() instanceof CUELightShowFragment);

        select(1);
        // The web page screen is awaited rather than checked after one idle.
        CueApp.waitFor(() -> app.screen() instanceof FragmentFactory.WebPageFragment);
        WebView page = (WebView) app.screen().getView();
        // The last URL loaded into the page's WebView must be the data's page address.
        assertEquals("http://127.0.0.1:8089/pages/venue.html", shadowOf(page).getLastLoadedUrl());
    }

    @Test
    public void helpListsFaqs_andWritesToDataAddress() {
        select(R.id.nav_help);
        RecyclerView list = app.activity.findViewById(R.id.cue_help_list);
        // The list must hold two FAQ entries, and the first row's title comes from the data.
        assertEquals(2, list.getAdapter().getItemCount());
        TextView title = list.getChildAt(0).findViewById(R.id.cue_li_help_title);
        assertEquals("Why does the app need the microphone?", title.getText().toString());

        app.activity.findViewById(R.id.cue_help_more_button).performClick();
        Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The more button starts a chooser, and the mail intent it wraps must carry the data's
        // address.
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("mailto:help@venue.example", mail.getDataString());
    }

    @Test
    public void infoShowsDataTexts_andLink() {
        select(R.id.nav_info);
        assertTrue(app.screen() instanceof CUEInfoFragment);
        assertEquals("Stadium Lights", text(R.id.cueinfo_titleTV));
        assertEquals("19:30", text(R.id.cueinfo_footerBodyCenterTV));
        assertEquals("help@venue.example", text(R.id.cueinfo_emailButton));
        app.activity.findViewById(R.id.cueinfo_fomoButton).performClick();
        Intent link = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The link button must open the same page address that the menu entry with id 1 loads.
        assertEquals("http://127.0.0.1:8089/pages/venue.html", link.getDataString());
    }

    @Test
    public void liveInstructionsButtonListsDataInstructions() {
        app.activity.findViewById(R.id.cue_ls_instructions).performClick();
        // Unlike the drawer items, this button sits on the live screen itself; idle finishes the
        // switch to the instructions screen.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(app.screen() instanceof CUELightShowInstructionsFragment);
        RecyclerView list = app.activity.findViewById(R.id.cue_instructions_list);
        // The test waits for the rows, because the list lays out its children only after its
        // adapter has the data.
        CueApp.waitFor(() -> list.getChildCount() == 2);
        TextView title = list.getChildAt(0).findViewById(R.id.cue_li_instruction_title);
        assertEquals("Turn up the brightness", title.getText().toString());
    }
}
