/*
 * Tests the selfie-cam screen through the shadows installed by the Config: TestMic for the
 * trigger, TestCamera for pictures, and PictureFile, which records every compressed bitmap. open
 * starts the app with the selfie trigger either heard or handed in, retries a heard one up to
 * three times, and supplies the texture surface. takePhoto then lets the countdown run until the
 * edit screen with its filters appears. runUntil advances the main looper's clock while work on
 * other threads goes on, and the view-model and share helpers reach the picture and its share
 * options. The tests cover the countdown and capture, a saved filtered picture, leaving and
 * returning, and the upload to the server, including a retry.
 */
package com.selrodor.live;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.TextureView;
import android.view.View;
import android.widget.TextView;

import androidx.core.util.Pair;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;
import androidx.work.WorkManager;

import ccue.PermissionSettings;
import ccue.SelfieCamViewModel;
import ccue.ToneTriggerUtils;

import com.selrodor.cue.R;
import com.selrodor.engine.TestMic;
import com.selrodor.live.fragments.CUESelfieCamFragment;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLegacyBitmap;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubs.CueServer;

/**
 * A heard selfie-cam tone counts down to a front-camera picture, which is edited
 * with the data's filters, saved, and sent to the stand-in server's video board.
 */
@Config(shadows = {TestMic.class, SelfieCamTest.TestCamera.class, SelfieCamTest.PictureFile.class})
public class SelfieCamTest extends ServerTest {
    // The current selfie screen, set by open and read by view and viewModel; it is null before
    // open.
    private CUESelfieCamFragment selfie;

    /**
     * A front camera as on a device: callbacks on the looper that opened it, with a real JPEG.
     */
    @Implements(Camera.class)
    public static class TestCamera extends ShadowCamera {
        /**
         * Counts the pictures delivered so far. It is static, so setUp resets it for each test.
         */
        static int taken;

        @Implementation
        protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
            int[] pixels = new int[48 * 64];
            Arrays.fill(pixels, Color.BLUE);
            ByteArrayOutputStream frame = new ByteArrayOutputStream();
            Bitmap.createBitmap(pixels, 48, 64, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, frame);
            new Handler(Looper.getMainLooper()).post(() -> {
                taken++;
                shutter.onShutter();
                jpeg.onPictureTaken(frame.toByteArray(), null);
            });
        }
    }

    /**
     * With Robolectric's legacy graphics a picture's content is its description: this keeps the
     * description of each picture written.
     */
    @Implements(Bitmap.class)
    public static class PictureFile extends ShadowLegacyBitmap {
        /**
         * Static and shared by every test, so setUp clears it.
         */
        static final List<String> written = new ArrayList<>();

        @Implementation
        protected boolean compress(Bitmap.CompressFormat format, int quality, OutputStream stream) {
            // Records the bitmap's description before delegating, so a test can read which
            // pictures were written and in what order.
            written.add(getDescription());
            return super.compress(format, quality, stream);
        }
    }

    @Before
    public void setUp() {
        TestMic.install();
        CueApp.grantMicrophone();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        PermissionSettings.getInstance(RuntimeEnvironment.getApplication()).setOnboardingCompleted();
        // Camera 0 keeps the default CameraInfo, which faces back, and camera 1 faces front, so
        // only camera 1 is a front camera.
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        ShadowCamera.addCameraInfo(1, front);
        TestCamera.taken = 0;
        PictureFile.written.clear();
    }

    /**
     * The selfie-cam tone heard by the microphone, or handed in by the activity's caller.
     */
    private void open(boolean heard) {
        // A heard start passes no trigger; otherwise "2.3.5" is handed in at start.
        app = CueApp.start(heard ? null : "2.3.5");
        CueApp.waitFor(() -> ((ccue.CueDataFragment) app.screen()).isDataReady());
        // Runs up to three rounds, each replaying the heard trigger. A timed-out wait is caught so
        // the next round can try, and if all three miss, the cast below fails.
        for (int i = 0; i < 3 && !(app.screen() instanceof CUESelfieCamFragment); i++) {
            if (heard) {
                TestMic.playTrigger("2.3.5");
            }
            try {
                CueApp.waitFor(() -> app.screen() instanceof CUESelfieCamFragment);
            } catch (AssertionError busyMachine) {
                // a busy machine decodes slowly: the tone is played again
            }
        }
        selfie = (CUESelfieCamFragment) app.screen();
        TextureView texture = view(R.id.cue_texture_view);
        // The test calls the screen's texture listener itself with a 1080 by 1350 surface.
        texture.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), 1080, 1350);
    }

    private <T extends View> T view(int id) {
        return selfie.requireView().findViewById(id);
    }

    /**
     * Lets the screen's clock run, while the work off the main thread goes on, until it holds.
     */
    private static void runUntil(java.util.function.BooleanSupplier condition) {
        // Each poll advances the main looper by 50 ms before checking, so timers fire while other
        // threads run. A timeout starts another round, and only the third one is rethrown.
        for (int i = 0; i < 3; i++) {
            try {
                CueApp.waitFor(() -> {
                    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
                    return condition.getAsBoolean();
                });
                return;
            } catch (AssertionError busyMachine) {
                if (i == 2) {
                    throw busyMachine;
                }
            }
        }
    }

    private void takePhoto() {
        open(false);
        // The filter list exists only on the edit screen, so its presence marks the picture as
        // taken.
        runUntil(() -> selfie.requireView().findViewById(R.id.selfie_cam_filters_recycler_view) != null);
    }

    private SelfieCamViewModel viewModel() {
        return new ViewModelProvider(selfie).get(SelfieCamViewModel.class);
    }

    private Uri exported() {
        Pair<String, Uri> picture = viewModel().getPictureLiveData().getValue();
        // Returns null until a picture has been exported; otherwise the Uri, the second half of
        // the pair.
        return picture != null ? picture.second : null;
    }

    private void share(int option) {
        view(R.id.selfie_cam_filters_share_button).performClick();
        runUntil(() -> ShadowDialog.getLatestDialog() != null);
        // Clicks an item of the latest dialog by index. This file uses 0 for the video board and 1
        // for the system share.
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(option);
    }

    private void sendToVideoBoard() {
        share(0);
    }

    @Test
    public void countdownEndsInCapture_photoShownForEditing() {
        open(true);
        TextView countDown = view(R.id.selfie_cam_count_down_view);
        CueApp.waitFor(() -> countDown.getVisibility() == View.VISIBLE);
        // The countdown shows whole seconds with one decimal, with either a dot or a comma as the
        // separator.
        assertTrue(countDown.getText().toString().matches("\\d+[.,]\\d"));
        // After five seconds on the main looper's clock, the camera has still taken nothing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(0, TestCamera.taken);

        runUntil(() -> selfie.requireView().findViewById(R.id.selfie_cam_filters_recycler_view) != null);
        assertEquals(1, TestCamera.taken);
        assertEquals(View.GONE, countDown.getVisibility());
        assertEquals(View.VISIBLE, view(R.id.selfie_cam_image).getVisibility());
        assertEquals(View.GONE, view(R.id.cue_texture_view).getVisibility());
    }

    @Test
    public void chosenFilterIsInTheSavedPicture() {
        takePhoto();
        RecyclerView filters = view(R.id.selfie_cam_filters_recycler_view);
        runUntil(() -> filters.getChildCount() > 0);
        for (int i = 0; i < filters.getChildCount(); i++) {
            // The filter is chosen by its label "Frame". If no item has that label, nothing is
            // clicked and the later wait for the filter image fails.
            if (((TextView) filters.getChildAt(i)).getText().toString().equals("Frame")) {
                filters.getChildAt(i).performClick();
                break;
            }
        }
        runUntil(() -> view(R.id.selfie_cam_filters_image).getVisibility() == View.VISIBLE);
        // Only descriptions written after this index belong to the save.
        int before = PictureFile.written.size();
        view(R.id.selfie_cam_filters_save_text).performClick();
        runUntil(() -> app.activity.findViewById(com.google.android.material.R.id.snackbar_text) != null);
        TextView message = app.activity.findViewById(com.google.android.material.R.id.snackbar_text);
        assertEquals("Photo saved", message.getText().toString());

        // the picture rendered with the overlay drawn over the photo, then copied into the media store
        List<String> written = PictureFile.written.subList(before, PictureFile.written.size());
        String photo = "Bitmap for file:" + viewModel().getPhotoLiveData().getValue().getUri().getPath();
        // The rendered picture is the description that begins with the photo's own and names where
        // the photo was drawn. A further Bitmap line in it shows a second layer drawn over the
        // photo.
        String picture = written.stream().filter(d -> d.startsWith(photo + " at (")).findFirst().get();
        assertTrue(picture.contains(" at (0,2) with width 48 and height 60 "));
        assertTrue(picture.contains("\nBitmap"));
        // The exported file must be written after the rendered picture, and the first media-store
        // insert must target external images.
        assertTrue(written.indexOf("Bitmap for file:" + exported().getPath()) > written.indexOf(picture));
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).getInsertStatements().get(0).getUri());
    }

    @Test
    public void dataReloadOnReturnFromSystemShareKeepsTheEditScreen() {
        takePhoto();
        share(1);
        Object before = app.dataViewModel().getCueData().getValue();
        // Pausing, stopping, starting and resuming the activity mimics a return from the system
        // share sheet. The wait compares LiveData values by reference, so it ends when fresh data
        // arrives.
        app.controller.pause().stop().start().resume();
        CueApp.waitFor(() -> app.dataViewModel().getCueData().getValue() != before);
        assertEquals(View.GONE, view(R.id.selfie_cam_count_down_view).getVisibility());
        assertEquals(View.VISIBLE, view(R.id.selfie_cam_image).getVisibility());
    }

    @Test
    public void leavingDuringTheStartDelayHoldsTheCountdownUntilTheReturn() {
        open(false);
        CueApp.waitFor(() -> view(R.id.selfie_cam_count_down_view).getVisibility() == View.VISIBLE);
        app.controller.pause().stop();
        // Twelve seconds pass while the activity is stopped without any picture being taken, so
        // the countdown is held rather than running out. After resuming, it completes with exactly
        // one capture.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(12));
        assertEquals(0, TestCamera.taken);
        app.controller.start().resume();
        runUntil(() -> selfie.requireView().findViewById(R.id.selfie_cam_filters_recycler_view) != null);
        assertEquals(1, TestCamera.taken);
    }

    @Test
    public void sendToVideoBoard_serverStoresThePhoto() throws Exception {
        takePhoto();
        sendToVideoBoard();
        runUntil(() -> !server.photos.isEmpty());
        assertArrayEquals(Files.readAllBytes(Paths.get(exported().getPath())), server.photos.get(0));
    }

    @Test
    public void failedUploadIsRetried() throws Exception {
        takePhoto();
        // The server is stopped before sending, so the upload fails. The wait then expects two
        // work entries tagged with the device's Android id.
        server.stop();
        try {
            sendToVideoBoard();
            WorkManager workManager = WorkManager.getInstance(RuntimeEnvironment.getApplication());
            runUntil(() -> {
                try {
                    return workManager.getWorkInfosByTag(ToneTriggerUtils.getAndroidId(RuntimeEnvironment.getApplication())).get().size() == 2;
                } catch (Exception e) {
                    throw new AssertionError(e);
                }
            });
        } finally {
            // The server is restarted on the default port even if the wait failed. The field is
            // replaced, so later steps talk to the new instance.
            server = CueServer.start(CueServer.DEFAULT_PORT);
        }
        // Five seconds of wall-clock time pass before polling for the retried upload.
        Thread.sleep(5000);
        runUntil(() -> !server.photos.isEmpty());
        assertArrayEquals(Files.readAllBytes(Paths.get(exported().getPath())), server.photos.get(0));
    }

    @Test
    public void leavingBeforeTheCountdownTakesNoPicture() {
        open(false);
        CueApp.waitFor(() -> ((TextView) view(R.id.selfie_cam_count_down_view)).getVisibility() == View.VISIBLE);
        app.activity.onBackPressed();
        // the countdown's time passes, with room for the camera's thread
        for (int i = 0; i < 120; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.yield();
        }
        assertEquals(0, TestCamera.taken);
    }
}
