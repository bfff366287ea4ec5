/*
 * Drives the Live screen once its data is ready. setUp fixes the device id, starts the app and
 * waits for the data; each test then reaches the screen through live() and view(), which cast the
 * current screen and fail if another one is shown. Shows are started by handing a trigger on
 * through ExternalTriggerSource rather than the microphone, then advanced with CueApp.play to
 * check colours, visibilities and the end of the show. Further tests cover the trivia form after a
 * winning score and its round trip to the server, a section choice that survives a screen switch,
 * and a picture saved to the media store.
 */
package com.selrodor.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.graphics.Color;
import android.graphics.SurfaceTexture;
import android.graphics.drawable.ColorDrawable;
import android.hardware.Camera;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.TextureView;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import ccue.ExternalTriggerSource;
import ccue.PermissionSettings;
import ccue.SectionsAdapter;

import com.google.android.material.textfield.TextInputLayout;
import com.selrodor.cue.R;
import com.selrodor.live.fragments.CUEHelpFragment;
import com.selrodor.live.fragments.CUELightShowFragment;
import com.selrodor.live.model.CUETone;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowContentResolver;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;


/**
 * On Live, a heard light-show tone plays its show, a score wins the form, the section
 * selector, and a picture taken during a show.
 */
public class LightShowTest extends ServerTest {

    @Before
    public void setUp() {
        CueApp.ready();
        // The device id is set before start so the app sees "device-1". The score posted later
        // under "device-2" therefore comes from a different device.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "device-1");
        app = CueApp.start(null);
        CueApp.waitFor(() -> live().isDataReady());
    }

    private CUELightShowFragment live() {
        return (CUELightShowFragment) app.screen();
    }

    private <T extends View> T view(int id) {
        return live().requireView().findViewById(id);
    }

    /**
     * A trigger handed on like a heard one (the microphone's own path is HearToneTest's).
     */
    private void hear(String trigger) {
        ExternalTriggerSource.handOn(trigger);
        CueApp.waitFor(() -> live().isRunning());
    }

    private int color() {
        // The background must be a ColorDrawable, or this cast fails.
        return ((ColorDrawable) view(R.id.light_show_color_background).getBackground()).getColor();
    }

    @Test
    public void heardToneRunsTheFlashesInOrderAndEnds_backCancels() {
        // The trigger sounds 500 ms before the show: red from 0, strobe from 1000, image from 2000, end at 3000.
        hear("1.2.5");
        CUETone tone = app.tone();
        // Gives the position in the show's own time. The trigger sounded latency plus the time
        // since the tone's timestamp ago, and the show starts 500 ms after it. With 120 ms latency
        // and 80 ms since the timestamp, now is -300, and playing 800 ms lands 500 ms into the
        // show, inside the red phase. The next steps reach 1500 (strobe), 2500 (image) and 3100,
        // past the end at 3000.
        long now = -500 + tone.getDetectionLatency() + System.currentTimeMillis() - tone.getTimestamp();
        CueApp.play(500 - now);
        assertEquals(Color.RED, color());
        assertEquals(View.GONE, view(R.id.light_show_directions_label).getVisibility());
        CueApp.play(1000);
        // At the moment of checking, a strobe frame may be either colour.
        assertTrue(color() == Color.WHITE || color() == Color.BLACK);
        CueApp.play(1000);
        assertEquals(View.VISIBLE, view(R.id.light_show_image_foreground).getVisibility());
        CueApp.play(600);
        assertFalse(live().isRunning());
        assertNull(live().getTone());
        assertEquals(View.VISIBLE, view(R.id.light_show_directions_label).getVisibility());

        hear("1.2.4");
        CueApp.play(500);
        assertEquals(Color.GREEN, color());
        // Back during a running show stops it at once and clears its tone. The colour layer is
        // hidden and the directions come back.
        app.activity.onBackPressed();
        assertFalse(live().isRunning());
        assertNull(live().getTone());
        assertEquals(View.GONE, view(R.id.light_show_color_background).getVisibility());
        assertEquals(View.VISIBLE, view(R.id.light_show_directions_label).getVisibility());
        // The show's sound is stored under the path derived from its URL, and the test waits until
        // that file exists.
        CueApp.waitFor(() -> new java.io.File(ccue.LightShowUtils.getSanitizedFilePath(app.activity, "http://127.0.0.1:8089/images/flash_sound.wav")).exists());
    }

    @Test
    public void winningScoreShowsTheForm_whichValidatesEachFieldAndReachesTheServer() throws Exception {
        hear("1.2.4");
        // The form is added only once the show has played on, so the clock runs until its submit
        // view exists.
        CueApp.playUntil(() -> live().getView().findViewById(R.id.cue_trivia_form_submit) != null);
        TextInputLayout name = view(R.id.cue_trivia_form_fullname_layout);
        TextInputLayout email = view(R.id.cue_trivia_form_email_layout);
        TextInputLayout phone = view(R.id.cue_trivia_form_phone_layout);
        TextView submit = view(R.id.cue_trivia_form_submit);
        // The name is left empty and the email and phone are malformed, so one click must report
        // an error on all three fields together.
        email.getEditText().setText("ann@");
        phone.getEditText().setText("call me");
        submit.performClick();
        assertEquals("Please enter your name", name.getError().toString());
        assertEquals("Please enter a valid e-mail address", email.getError().toString());
        assertEquals("Please enter a valid phone number", phone.getError().toString());

        name.getEditText().setText("Ann Lee");
        email.getEditText().setText("ann@example.com");
        phone.getEditText().setText("+1 555 0100");
        submit.performClick();
        assertNull(email.getError());
        CueApp.waitFor(() -> !submit.isShown());
        // The first entry the server received carries the entered email and the show's serviceId
        // 102.
        assertTrue(server.userDetails.get(0).contains("\"email\":\"ann@example.com\""));
        assertTrue(server.userDetails.get(0).contains("\"serviceId\":102"));

        // the same show won again: its form shows once more
        hear("1.2.4");
        CueApp.playUntil(submit::isShown);
        submit.performClick();
        CueApp.waitFor(() -> !submit.isShown());

        // the same show again, lost to a higher score: no result of the first show reaches it
        postScore("{\"serviceId\":102,\"deviceId\":\"device-2\",\"score\":1000}");
        hear("1.2.4");
        CueApp.playUntil(() -> !live().isRunning());
        assertFalse(submit.isShown());
    }

    /**
     * Sends the JSON as the body of a POST to the local server and requires status 200.
     */
    private static void postScore(String json) throws Exception {
        HttpURLConnection post = (HttpURLConnection) new URL("http://127.0.0.1:8089/trivia/score").openConnection();
        post.setDoOutput(true);
        post.getOutputStream().write(json.getBytes(StandardCharsets.UTF_8));
        assertEquals(200, post.getResponseCode());
    }

    @Test
    public void chosenSectionIsKept() {
        TextView title = view(R.id.cue_section_selector_title);
        RecyclerView list = view(R.id.cue_section_selector_list);
        title.performClick();
        // Idling the main looper lets the opened list lay out, so the view holder at position 1
        // exists.
        shadowOf(Looper.getMainLooper()).idle();
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        view(R.id.cue_section_selector_submit).performClick();
        assertEquals("North", PermissionSettings.getInstance(app.activity).getSection());
        assertEquals("Section: North", title.getText().toString());

        // Switching away and back builds a new Live fragment. The title and the adapter's selected
        // position must then be restored from the stored section.
        app.host().switchFragment(CUEHelpFragment.newInstance());
        app.host().switchFragment(CUELightShowFragment.newInstance());
        CueApp.waitFor(() -> app.screen() instanceof CUELightShowFragment && live().isDataReady());
        assertEquals("Section: North", ((TextView) view(R.id.cue_section_selector_title)).getText().toString());
        RecyclerView restored = view(R.id.cue_section_selector_list);
        assertEquals(1, ((SectionsAdapter) restored.getAdapter()).getSelectedPosition());
    }

    @Test
    public void pictureTakenDuringTheShowIsSaved() {
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        // A back camera at index 0 and the CAMERA grant give the screen a camera to open. The test
        // then calls the texture's surface callback itself with a 1080 by 1920 size.
        ShadowCamera.addCameraInfo(0, back);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        TextureView texture = view(R.id.cue_texture_view);
        texture.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), 1080, 1920);

        view(R.id.cue_ls_main_camera_action).performClick();
        ShadowContentResolver resolver = shadowOf(RuntimeEnvironment.getApplication().getContentResolver());
        // The picture counts as saved once any insert reaches the content resolver, and the first
        // insert must target external images.
        CueApp.waitFor(() -> !resolver.getInsertStatements().isEmpty());
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, resolver.getInsertStatements().get(0).getUri());
    }
}
