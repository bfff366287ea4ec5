package ccue;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;

import com.selrodor.live.model.lightshow.LightShow;

import java.io.File;
import java.io.FileInputStream;
import java.util.Random;

import kotlin.Unit;

/**
 * Utility class for executing light show effects such as:
 * displaying images (GIF or static),
 * playing audio clips,
 * triggering color animations,
 * building alert dialogs,
 * and performing screen strobes or vibrations.
 */
public abstract class LightShowUtils {

    /**
     * Volume used when the requested volume is out of range.
     */
    private static final float DEFAULT_VOLUME = .8f;

    /**
     * Utility class used to save, override, and restore
     * the system music stream volume during audio playback.
     */
    public static class VolumeSaver {

        /**
         * Application context used for volume operations.
         */
        public final Context appContext;

        /**
         * Holds the previously saved system volume.
         * A value of -1 indicates no volume has been saved yet.
         */
        public int savedVolume = -1;

        /**
         * Constructs a new {@code VolumeSaver}.
         *
         * @param context context used to access system audio services
         */
        public VolumeSaver(Context context) {
            // Application context, because this saver is captured by player listeners that can
            // outlive the caller's context.
            this.appContext = context.getApplicationContext();
        }

        /**
         * Restores the previously saved system volume.
         */
        public void restoreVolume() {
            // -1 means nothing was saved, so restoring before saveAndSetVolume leaves the system
            // volume alone. savedVolume is not reset, so each call restores again.
            if (savedVolume != -1) {
                AppLogger.INSTANCE.info("LightShowUtils", "Reset volume: " + savedVolume, null);
                AudioVolumeUtils.setStreamVolume(appContext,
                        AudioManager.STREAM_MUSIC,
                        savedVolume);
            }
        }

        /**
         * Applies the given volume to the music stream and keeps
         * the saved volume returned for a later restore.
         *
         * @param volume desired volume
         */
        public void saveAndSetVolume(float volume) {
            // Whatever setStreamVolumeFraction returns becomes the value restored later; a -1
            // result disables the restore.
            savedVolume = AudioVolumeUtils.setStreamVolumeFraction(
                    appContext,
                    AudioManager.STREAM_MUSIC,
                    volume
            );
            AppLogger.INSTANCE.info("LightShowUtils", "Volume saved: " + savedVolume, null);
        }
    }

    /**
     * Formats an integer-encoded RGB color value into
     * a hexadecimal color string prefixed with '#'.
     *
     * @param color integer color value
     * @return formatted color string
     */
    public static String formatColor(int color) {
        // The mask drops the alpha byte and %06X zero-pads, e.g. 0xFF00FF00 gives "#00FF00" and
        // 0xFF gives "#0000FF".
        return "#" + String.format("%06X", (color & 0xFFFFFF));
    }

    /**
     * Applies background color animation transitioning
     * from the view's current background color (or {@code color}
     * if the background is not a plain color) to the target color.
     *
     * @param targetView view to animate
     * @param color      start color used when the background has no color
     * @param transition target color and duration of the transition
     * @param parallel   not used
     */
    public static void setBackgroundColorAnimated(final View targetView,
                                                  final int color,
                                                  ColorAnimator.ColorTransition transition,
                                                  boolean parallel) {

        // Detect initial color
        int initialColor = color;
        Drawable background = targetView.getBackground();
        // Only a ColorDrawable exposes a single color; any other or missing background starts from
        // color.
        if (background instanceof ColorDrawable) {
            initialColor = ((ColorDrawable) background).getColor();
        }

        AppLogger.INSTANCE.debug("LightShowUtils", "set color from " + formatColor(initialColor) + " to " + formatColor(transition.targetColor) + " duration=" + transition.duration, null);

        // The transition object carries both the target color and the
        // duration; parallel is ignored.
        ColorAnimator.ColorAnimation animation =
                ColorAnimator.createAnimation(targetView, transition, initialColor);
        animation.start(targetView);
    }

    /**
     * Picks a random color from the provided list based
     * on the configured probability distribution.
     *
     * @param colors        array of candidate colors
     * @param distribution  probability distribution array
     * @return selected color
     */
    public static int pickRandomValue(final int[] colors, final float[] distribution) {
        // Seeded from the clock on each call, so calls within the same millisecond draw the same
        // value in [0, 1).
        float targetProb = new Random(System.currentTimeMillis()).nextFloat();
        // distribution needs at least three entries, and colors too unless both probabilities are
        // zero; distribution[0] is never read, so colors[0] takes whatever probability is left.
        float prob1 = distribution[1];
        float prob2 = distribution[2];

        int val0 = colors[0];
        if (prob1 == 0f && prob2 == 0f) {
            return val0;
        }

        int val1 = colors[1];
        int val2 = colors[2];
        // With distribution {_, 0.2, 0.3}: a draw below 0.2 picks colors[1], 0.2 up to 0.5 picks
        // colors[2], and 0.5 or more picks colors[0]. This branch needs a nonzero prob2.
        if (prob2 != 0) {
            if (targetProb < prob1 + prob2) {
                if (targetProb < prob1) {
                    return val1;
                } else {
                    return val2;
                }
            }
        } else {
            // prob2 is zero here, so colors[2] is never returned; colors[1] wins with probability prob1.
            if (prob1 != 0 && targetProb < prob1) {
                return val1;
            }
        }
        return val0;
    }

    /**
     * Truncates a requested volume in the range (0.0, 1.0] to whole
     * percents, as a fraction. Out-of-range values yield {@code DEFAULT_VOLUME}.
     *
     * @param volume the requested volume (expected range 0.0 to 1.0)
     * @return the volume as a fraction, or {@code DEFAULT_VOLUME}
     * if the input is out of range
     */
    public static float normalizeVolume(final float volume) {
        // In-range input is truncated to whole percents, e.g. 0.257 gives 0.25 and 1 gives 1; 0,
        // negatives and values above 1 give DEFAULT_VOLUME as it is.
        float validVolume = (volume > 0 && volume <= 1)
                ? (int) (volume * 100) / 100f
                : DEFAULT_VOLUME;
        return validVolume;
    }

    /**
     * Plays a sound from a raw resource with the given name or,
     * if there is none, from a downloaded file with that name.
     * The stream volume is set for playback and restored on
     * completion or error.
     *
     * @param context       the {@link Context} used to access
     *                      resources and system services
     * @param resourceName  name of the audio resource to load
     * @param volume        requested playback volume, normalized by {@link #normalizeVolume(float)}
     * @param screenFlashAt reference timestamp used to compute seek position
     * @param maxSeek       maximum time in milliseconds
     * @return a {@link MediaPlayer} being prepared for playback,
     * or {@code null} if the sound could not be loaded
     */
    @Nullable
    public static MediaPlayer playSound(
            final Context context,
            final String resourceName,
            final float volume,
            final long screenFlashAt,
            final long maxSeek) {

        int resourceId = ResourceUtils.getResourceId(context, resourceName);
        float validVolume = normalizeVolume(volume);
        MediaPlayer mediaPlayer;
        // A bundled raw resource takes precedence over a downloaded file of the same name.
        if (resourceId != 0) {
            mediaPlayer = createPlayerFromResource(context, resourceId, screenFlashAt, maxSeek);
        } else {
            // An empty name with no matching resource returns before any volume change.
            if (TextUtils.isEmpty(resourceName)) {
                AppLogger.INSTANCE.warn("LightShowUtils", "Play MP3 skipped: " + resourceName, null);
                return null;
            }
            mediaPlayer = createPlayerFromFile(context, resourceName, screenFlashAt, maxSeek);
        }
        // The volume is changed only once a player exists, so failed loads leave the system volume
        // untouched.
        if (mediaPlayer != null) {
            VolumeSaver volumeSaver = new VolumeSaver(context);
            volumeSaver.saveAndSetVolume(validVolume);

            MediaPlayer player = mediaPlayer;
            // Both listeners restore the volume; only completion releases the player. Because
            // onPlaybackError returns false, MediaPlayer also calls the completion listener after
            // an error.
            mediaPlayer.setOnCompletionListener(mp -> onPlaybackComplete(volumeSaver, player, mp));
            mediaPlayer.setOnErrorListener((mp, what, extra) -> onPlaybackError(resourceName, volumeSaver, mp, what, extra));
        }
        return mediaPlayer;
    }

    /**
     * Creates and prepares a {@link MediaPlayer} using a
     * raw resource identifier. Once prepared, playback is
     * started at a position derived from {@code screenFlashAt}.
     *
     * @param context       the {@link Context} used to access system
     *                      services and create the media player
     * @param resourceId    the raw resource identifier
     * @param screenFlashAt reference timestamp used to compute seek position
     * @param maxSeek       maximum time in milliseconds
     * @return a {@link MediaPlayer} being prepared for playback,
     * or {@code null} if the resource could not be loaded
     */
    @Nullable
    public static MediaPlayer createPlayerFromResource(
            final Context context,
            final int resourceId,
            final long screenFlashAt,
            final long maxSeek) {
        try {
            // MediaPlayer.create returns null on failure; the resulting NullPointerException is
            // caught and logged, and null is returned.
            MediaPlayer mediaPlayer = MediaPlayer.create(context, resourceId);
            mediaPlayer.setVolume(1.0f, 1.0f);
            // create returns a prepared player, so it is started at once.
            onResourcePrepared(mediaPlayer, screenFlashAt, maxSeek, mediaPlayer);
            return mediaPlayer;
        } catch (Exception e) {
            AppLogger.INSTANCE.warn("LightShowUtils", "Fail to load media player: " + resourceId, e);
        }
        return null;
    }

    /**
     * Called when a {@link MediaPlayer} instance created
     * from a raw resource has been prepared. Seeks and starts
     * playback via {@link #seekAndStart(MediaPlayer, long, long)}.
     *
     * @param player        the {@link MediaPlayer} instance to start
     * @param screenFlashAt reference timestamp used to compute seek position
     * @param maxSeek       maximum time in milliseconds
     * @param mediaPlayer   the {@link MediaPlayer} reported by the listener
     */
    public static void onResourcePrepared(final MediaPlayer player,
                                          final long screenFlashAt,
                                          final long maxSeek,
                                          @NonNull final MediaPlayer mediaPlayer) {
        seekAndStart(player, screenFlashAt, maxSeek);
    }

    /**
     * Creates and prepares a {@link MediaPlayer} instance
     * from a file stored under the app's file directory.
     * The file path is derived from the provided resource
     * name, opened as a stream, and loaded into a
     * {@link MediaPlayer} for playback.
     *
     * @param context       the {@link Context} used to access the
     *                      application's file system and create the player
     * @param resourceName  name of the audio file resource to load
     * @param screenFlashAt reference timestamp used to compute seek position
     * @param maxSeek       maximum time in milliseconds
     * @return a {@link MediaPlayer} being prepared for playback,
     * or {@code null} if the file does not exist or could not be loaded
     */
    @Nullable
    public static MediaPlayer createPlayerFromFile(@NonNull final Context context,
                                                   @NonNull final String resourceName,
                                                   final long screenFlashAt,
                                                   final long maxSeek) {

        FileInputStream fis = null;
        MediaPlayer mediaPlayer = null;
        try {
            // The file is looked up under its sanitized name, e.g. "Song-1.mp3" becomes "songmp"
            // in the files directory.
            String filePath = getSanitizedFilePath(context, resourceName);
            File file = new File(filePath);
            // A missing file is logged and yields null rather than an exception.
            if (file.exists()) {
                mediaPlayer = new MediaPlayer();
                fis = new FileInputStream(file.getPath());
                mediaPlayer.setDataSource(fis.getFD());
                mediaPlayer.setVolume(1.0f, 1.0f);
                mediaPlayer.setOnPreparedListener(mediaPlayer1 -> onTrackPrepared(mediaPlayer1, screenFlashAt, maxSeek, mediaPlayer1));
                mediaPlayer.prepareAsync();
                return mediaPlayer;
            } else {
                AppLogger.INSTANCE.warn("LightShowUtils", "Fail to play track: " + resourceName + " File is not ready", null);
            }
        } catch (Exception e) {
            AppLogger.INSTANCE.warn("LightShowUtils", "Fail to load media player: " + resourceName, e);
            if (mediaPlayer != null) {
                mediaPlayer.release();
            }
        } finally {
            // Runs on every path, including success: setDataSource with a descriptor doesn't need
            // the stream kept open after it returns.
            FileIoUtils.closeQuietly(fis);
        }
        return null;
    }

    /**
     * Called when a {@link MediaPlayer} instance created from
     * a file has been prepared. Seeks and starts playback via
     * {@link #seekAndStart(MediaPlayer, long, long)}.
     *
     * @param player        the {@link MediaPlayer} instance to start
     * @param screenFlashAt reference timestamp used to compute seek position
     * @param maxSeek       maximum time in milliseconds
     * @param mediaPlayer   the {@link MediaPlayer} reported by the listener
     */
    public static void onTrackPrepared(final MediaPlayer player,
                                       final long screenFlashAt,
                                       final long maxSeek,
                                       @NonNull final MediaPlayer mediaPlayer) {
        seekAndStart(player, screenFlashAt, maxSeek);
    }

    /**
     * Called when an error occurred while playing an
     * audio file. Logs the error and restores the
     * previously saved system volume.
     *
     * @param resourceName  name of the audio resource that failed to play
     * @param volumeSaver   utility used to save and restore
     *                      the system volume
     * @param mediaPlayer   the {@link MediaPlayer} instance reporting the error
     * @param what          the type of error that has occurred
     * @param extra         an extra code specific to the error type
     * @return {@code false}, the error is not handled here
     */
    public static boolean onPlaybackError(@NonNull final String resourceName,
                                          @NonNull final VolumeSaver volumeSaver,
                                          @SuppressWarnings("unused") final MediaPlayer mediaPlayer,
                                          final int what,
                                          final int extra) {
        AppLogger.INSTANCE.warn("LightShowUtils", "Fail to play track: "
                + resourceName
                + " Error code="
                + what
                + " Extra="
                + extra, null);
        volumeSaver.restoreVolume();
        // false means not handled, so MediaPlayer then calls the completion listener, which
        // restores the volume again and releases the player.
        return false;
    }

    /**
     * Called when playback has completed; restores the saved volume
     * and releases the player.
     *
     * @param volumeSaver used to restore the saved volume
     * @param mediaPlayer object that will be released
     */
    public static void onPlaybackComplete(@NonNull final VolumeSaver volumeSaver,
                                          @NonNull final MediaPlayer mediaPlayer,
                                          @SuppressWarnings("unused") final MediaPlayer mp2) {
        volumeSaver.restoreVolume();
        // Released after restoring the volume; the player returned by playSound must not be used
        // afterwards.
        mediaPlayer.release();
    }

    /**
     * Opens the given URI when the alert button is clicked.
     *
     * @param uri     the URI to view
     * @param context the {@link Context} used to start the activity
     * @param dialog  the dialog whose button was clicked
     * @param which   the button that was clicked
     */
    public static void openUri(final Uri uri,
                               final Context context,
                               final DialogInterface dialog,
                               final int which) {

        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        // No new-task flag is added, so context should be an activity; a URI nothing can open
        // throws ActivityNotFoundException.
        context.startActivity(intent);
    }

    /**
     * Builds and shows an alert from the show's alert title, body and button title.
     * The button opens the given URI.
     *
     * @param context the {@link Context} used to build the dialog
     * @param uri     the URI opened by the button
     * @param show    the show providing the alert texts
     * @return the dialog, or {@code null} if any of the alert texts is missing
     */
    @Nullable
    public static AlertDialog buildAlertDialog(final Context context,
                                               final Uri uri,
                                               final LightShow show) {
        String alertTitle = show.getAlertTitle();
        String alertBody = show.getAlertBody();
        String alertButtonTitle = show.getAlertButtonTitle();
        // All three texts are required; if any is null no dialog is built and null is returned.
        if (alertTitle != null && alertBody != null && alertButtonTitle != null) {
            return new AlertDialog.Builder(context).setTitle(alertTitle).setMessage(alertBody)
                    .setPositiveButton(alertButtonTitle, (dialog, which) -> openUri(uri, context, dialog, which)).show();
        }
        return null;
    }

    /**
     * Returns a sanitized file path for a given resource name by removing non-alphabetic characters, lower-casing it, and prepending the app's file directory.
     *
     * @param context  used to access the app's file directory
     * @param filename name of the file to sanitize
     * @return the sanitized absolute file path as a String
     */
    public static String getSanitizedFilePath(@NonNull final Context context,
                                              @NonNull final String filename) {
        // Only ASCII letters survive, so "Track_2.MP3" becomes "trackmp"; different names can map
        // to one file, e.g. "a1.mp3" and "a2.mp3" both give "amp".
        String sanitizedName = filename.replaceAll("[^a-zA-Z]", "");
        sanitizedName = sanitizedName.toLowerCase();
        return context.getFilesDir() + "/" + sanitizedName;
    }

    /**
     * Sets up a playback seek position and starts playback if conditions are valid.
     *
     * @param mediaPlayer the MediaPlayer to configure and start
     * @param screenFlashAt reference timestamp used to compute seek position
     * @param maxSeek maximum time in milliseconds
     */
    public static void seekAndStart(final MediaPlayer mediaPlayer,
                                    final long screenFlashAt,
                                    final long maxSeek) {
        long now = System.currentTimeMillis();
        int seekTo = 0;
        // A timestamp in the future leaves seekTo at 0, so playback starts from the beginning.
        if (screenFlashAt < now) {
            // Elapsed time is how far into the track playback should already be, e.g. 1200 ms late
            // seeks to 1200. Gaps beyond Integer.MAX_VALUE ms wrap negative and fail the check
            // below.
            seekTo = (int) (now - screenFlashAt);
        }
        AppLogger.INSTANCE.info("LightShowUtils", "media playback started by " + seekTo + "ms", null);
        // A player at least maxSeek ms late, e.g. maxSeek 5000 and 6000 ms late, is started at its
        // end instead, so its completion listener still restores the volume and releases it.
        if (seekTo >= 0 && seekTo < maxSeek) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // SEEK_CLOSEST_SYNC lands on the nearest sync frame, which may differ slightly
                // from seekTo.
                mediaPlayer.seekTo(seekTo, MediaPlayer.SEEK_CLOSEST_SYNC);
            } else {
                mediaPlayer.seekTo(seekTo);
            }
            mediaPlayer.start();
        } else {
            mediaPlayer.seekTo(mediaPlayer.getDuration());
            mediaPlayer.start();
        }
    }

    /**
     * Starts a color strobe sequence on the specified view and applies
     * the given colors once {@code duration} has elapsed.
     *
     * @param view     the target view to apply the strobe effect to
     * @param duration total duration of the strobe effect in milliseconds
     * @param delay    not used
     * @param colors   the list of colors to be strobed
     * @param probabilities the probability of each color
     */
    public static void startScreenStrobe(final View view,
                                         final Long duration,
                                         final Long delay,
                                         final int[] colors,
                                         final float[] probabilities) {


        AppLogger.INSTANCE.debug("LightShowUtils", "Screen Strobe, duration=" + duration, null);

        ColorAnimator.ColorAnimation colorAnimation = ColorAnimator.createStrobe(view, colors, probabilities, 50L, true);
        colorAnimation.start(view);
        // duration is unboxed here, so it must not be null; once it elapses the colors are applied
        // on the main thread. delay is not used.
        new Handler(Looper.getMainLooper()).postDelayed(() -> applyStrobeColors(colorAnimation, colors), duration);
    }

    /**
     * Starts a screen strobe.
     *
     * @param view     the target view to apply the strobe effect to
     * @param duration total duration of the strobe effect in milliseconds
     * @param delay    not used
     * @param colors   the list of colors to be strobed
     * @param probabilities the probability of each color
     */
    public static void playScreenStrobe(final View view,
                                        final Long duration,
                                        final Long delay,
                                        final int[] colors,
                                        final float[] probabilities) {
        // Plain pass-through; all arguments go to startScreenStrobe unchanged.
        startScreenStrobe(view, duration, delay, colors, probabilities);
    }

    /**
     * Triggers a short vibration using the device's vibration service.
     * For Android O (API 26) and above, a {@link VibrationEffect} is used.
     * For older versions, the legacy API is used.
     *
     * @param context The context used to access the system vibration service.
     */
    public static void vibrate(final Context context) {
        Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        // With no vibrator service or no vibrator hardware this does nothing. Vibrating needs the
        // VIBRATE permission.
        if (vibrator != null && vibrator.hasVibrator()) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                int amplitude = VibrationEffect.DEFAULT_AMPLITUDE;
                // 500 ms at default amplitude, the same length as the legacy call below.
                vibrator.vibrate(VibrationEffect.createOneShot(500, amplitude));
            } else {
                vibrator.vibrate(500);
            }
        }
    }

    /**
     * Animates the background of the given view to the transition's
     * target color using {@link #setBackgroundColorAnimated}.
     *
     * @param target   view to animate
     * @param transition target color and duration of the transition
     * @param color    start color used when the background has no color
     * @param parallel not used
     */
    public static void setColorAnimated(final View target,
                                        final ColorAnimator.ColorTransition transition,
                                        final int color,
                                        final boolean parallel) {

        // The order differs: color and transition trade places in setBackgroundColorAnimated's
        // signature.
        setBackgroundColorAnimated(target, color, transition, parallel);
    }

    /**
     * Applies the provided colors to the given {@link ColorAnimator.ColorAnimation} instance.
     *
     * @param colorAnimation the animation on which to apply the colors
     * @param colors         an array of color values to be applied to the animation
     */
    public static void applyStrobeColors(final ColorAnimator.ColorAnimation colorAnimation,
                                         final int[] colors) {
        colorAnimation.applyColors(colors);
    }

    /**
     * Loads a GIF from a file path into the given ImageView and,
     * once it has loaded, runs the animation.
     *
     * @param imageView the ImageView to apply the GIF to.
     * @param path      the path to the GIF file.
     * @param animation the animation to run after loading
     * @param doClear   visibility after the animation: visible if true, invisible otherwise
     */
    public static void animateGif(final ImageView imageView,
                                  final String path,
                                  final Animation animation,
                                  final boolean doClear) {
        // The callback result is cast to Boolean; a non-Boolean result throws ClassCastException,
        // and a null one fails when onGifLoaded unboxes it.
        ImageLoader.loadGif(imageView, path, result -> onGifLoaded(imageView, animation, doClear, (Boolean) result));
    }

    /**
     * Loads a static image from a file path into the given ImageView and,
     * once it has loaded, runs the animation.
     *
     * @param imageView the ImageView to apply the static image to.
     * @param path      the path to the image file.
     * @param animation the animation to run after loading
     * @param doClear   visibility after the animation: visible if true, invisible otherwise
     */
    public static void animateStaticImage(final ImageView imageView,
                                          final String path,
                                          final Animation animation,
                                          final boolean doClear) {
        // Same result handling as animateGif: the result must be a non-null Boolean.
        ImageLoader.loadImage(imageView,
                              path, result -> onStaticImageLoaded(imageView, animation, doClear, (Boolean) result));
    }

    /**
     * Animates an ImageView based on the file path. Determines whether the file is a GIF or a static image and calls the corresponding method to animate it.
     *
     * @param imageView the ImageView to animate
     * @param path      the path to the image or GIF file
     * @param animation the animation to run after loading
     * @param doClear   visibility after the animation: visible if true, invisible otherwise
     */
    public static void animateImage(final ImageView imageView,
                                    final String path,
                                    final Animation animation,
                                    final boolean doClear) {
        // Catches only what is thrown while starting the load, including a NullPointerException
        // for a null path.
        try {
            // Case-sensitive substring test: "a.gif.png" takes the GIF path and "a.GIF" the static
            // one.
            if (path.contains(".gif")) {
                animateGif(imageView, path, animation, doClear);
            } else {
                animateStaticImage(imageView, path, animation, doClear);
            }
        } catch (Exception ex) {
            AppLogger.INSTANCE.error("LightShowUtils", "Fail to animate image: " + path, ex);
        }
    }

    /**
     * Sets an image on the given ImageView based on the provided file path.
     * If the image is found in the resources, it is set directly.
     * Otherwise, the image is loaded and animated using the provided animation.
     *
     * @param imageView  the ImageView on which the image will be set
     * @param path       the path or resource name of the image
     * @param animation  the animation to apply if animating the image
     * @param doClear    visibility after the animation: visible if true, invisible otherwise
     */
    public static void setImage(final ImageView imageView,
                                final String path,
                                final Animation animation,
                                final boolean doClear) {
        int resId = ResourceUtils.getResourceId(imageView.getContext(), path);
        AppLogger.INSTANCE.debug("LightShowUtils", "Set image: " + path, null);
        // A bundled resource is set directly: no animation runs and visibility isn't changed.
        if (resId != 0) {
            imageView.setImageResource(resId);
        } else {
            animateImage(imageView,
                         path,
                         animation,
                         doClear);
        }
    }

    /**
     * Starts the given animation on the view and updates the visibility when it ends.
     * Does nothing if the animation is null.
     *
     * @param v         the view to animate
     * @param animation the animation to run
     * @param doClear   flag indicating whether the visibility should be set to visible or invisible
     */
    public static void animateWithVisibility(@NonNull final View v,
                                             final Animation animation,
                                             final boolean doClear) {
        // A null animation leaves the view's visibility as it is.
        if (animation == null) {
            return;
        }

        // Replaces any listener already set on this animation.
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {}

            @Override
            public void onAnimationEnd(Animation animation) {
                // doClear true ends VISIBLE and false ends INVISIBLE; the view is never set to
                // GONE.
                v.setVisibility(doClear ? View.VISIBLE : View.INVISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {}
        });

        v.startAnimation(animation);
    }

    /**
     * Called when a GIF load has finished. Runs the animation if the load succeeded.
     *
     * @param imageView the ImageView to which the GIF is applied
     * @param animation the animation to apply
     * @param doClear   visibility after the animation: visible if true, invisible otherwise
     * @param result    flag indicating whether the GIF has been loaded
     * @return always {@code null}
     */
    public static Unit onGifLoaded(final ImageView imageView,
                                   final Animation animation,
                                   final boolean doClear,
                                   final Boolean result) {
        // A failed load skips the animation and leaves visibility unchanged.
        if (result) {
            animateWithVisibility(imageView, animation, doClear);
        }
        return null;
    }

    /**
     * Called when a static image load has finished. Runs the animation if the load succeeded.
     *
     * @param imageView The ImageView on which to apply the animation
     * @param animation The animation to apply
     * @param doClear   visibility after the animation: visible if true, invisible otherwise
     * @param result    A boolean indicating whether the image load was successful
     * @return always {@code null}
     */
    public static Unit onStaticImageLoaded(final ImageView imageView,
                                           final Animation animation,
                                           final boolean doClear,
                                           final Boolean result) {
        // As in onGifLoaded, a failed load leaves visibility unchanged; the return value carries
        // nothing.
        if (result) {
            animateWithVisibility(imageView, animation, doClear);
        }
        return null;
    }
}
