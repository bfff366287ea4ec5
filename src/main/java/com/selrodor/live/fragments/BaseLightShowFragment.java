/*
 * Plays the light shows of heard Light show and Live tones on a colour layer, an image layer and a
 * background image. Tones come from the activity-scoped tone view model observed in
 * onActivityCreated and wait in mPendingTone until onCUEDataUpdate brings data. playTone picks the
 * matching show and posts every flash's start and end and the show's finish on one main-thread
 * handler, setting the running state that isRunning reports. Subclasses hook in through
 * getSection, isUiBlocked, onToneHandled and onLightShowStarted or Ended, while stopEffects undoes
 * what the show has scheduled and started.
 */
package com.selrodor.live.fragments;

import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.lifecycle.ViewModelProvider;

import ccue.AnimationEvent;
import ccue.AppLogger;
import ccue.AudioVolumeUtils;
import ccue.ColorAnimator;
import ccue.LightShowRequest;
import ccue.LightShowUtils;
import ccue.ScoreRequest;
import ccue.ToneTriggerUtils;

import com.selrodor.cue.R;
import com.selrodor.live.CUEFragmentManager;
import com.selrodor.live.model.CUEData;
import com.selrodor.live.model.CUETone;
import com.selrodor.live.model.CUETrigger;
import com.selrodor.live.model.lightshow.Flash;
import com.selrodor.live.model.lightshow.LightShow;
import com.selrodor.live.viewmodel.CUEToneViewModel;
import com.selrodor.live.viewmodel.CUEViewModelFactory;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Plays the light show of a heard tone: each flash of the show's sequence (for the chosen section)
 * runs at the show's time, counted from the tone's timestamp less its trigger offset and latency.
 */
public abstract class BaseLightShowFragment extends BaseCameraFragment {

    private static final String TAG = "BaseLightShowFragment";
    private static final long FADE_MS = 100L;

    /**
     * Main-thread handler holding every posted flash start, end and finish, so stopEffects clears
     * them all with one call.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Media players started by flashes, kept so a cancel can stop them.
     */
    private final List<MediaPlayer> mPlayers = new ArrayList<>();
    private CUEData mCueData;
    /**
     * A heard tone that arrived before any data; consumed by the next data update.
     */
    private CUETone mPendingTone;
    /**
     * The tone last played; playTone skips the same tone object, so repeated data updates do not
     * restart it.
     */
    private CUETone mPlayedTone;
    private LightShow mLightShow;
    private boolean mRunning;
    /**
     * Id of the last tone whose show started; kept after the show ends.
     */
    private int mFinishedToneId = CUETone.UNKNOWN_ID;
    /**
     * Media volume read when the show started; set back only when stopEffects stops sounds.
     */
    private int mVolumeBeforeShow = -1;
    private AlertDialog mAlert;
    private View mColorView;
    private ImageView mImageView;
    private ImageView mBackgroundView;

    @Override
    public boolean isRunning() {
        return mRunning;
    }

    @Override
    public boolean onBackPressedPopToLightShow() {
        return false;
    }

    /**
     * Subclasses return true to keep tones from starting a show.
     */
    public boolean isUiBlocked() {
        return false;
    }

    /**
     * The venue section whose flashes play besides the ones for every section; null for none.
     */
    public String getSection() {
        return null;
    }

    public LightShow getLightShow() {
        return mLightShow;
    }

    public int getFinishedToneId() {
        return mFinishedToneId;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mColorView = view.findViewById(R.id.light_show_color_background);
        mImageView = view.findViewById(R.id.light_show_image_foreground);
        mBackgroundView = view.findViewById(R.id.light_show_image_background);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        CUEToneViewModel toneViewModel = new ViewModelProvider(requireActivity(),
                new CUEViewModelFactory(getCueDataViewModel())).get(CUEToneViewModel.class);
        toneViewModel.getTrigger().observe(getViewLifecycleOwner(), tone -> onToneHeard((CUETone) tone));
    }

    @Override
    public void onCUEDataUpdate(CUEData cueData) {
        super.onCUEDataUpdate(cueData);
        mCueData = cueData;
        // A tone handed in the arguments (demo flow) plays as it is; a heard one waits for data.
        CUETone tone = mPendingTone != null ? mPendingTone : getTone();
        // Cleared so a waiting tone plays through this update only.
        mPendingTone = null;
        if (tone != null) {
            playTone(tone);
        }
    }

    private void onToneHeard(CUETone tone) {
        // Only Light show and Live tones belong here; the other types are opened as other screens.
        if (tone == null || (tone.getType() != CUEFragmentManager.TYPE_LIGHT_SHOW
                && tone.getType() != CUEFragmentManager.TYPE_LIVE)) {
            return;
        }
        // Before the first data a tone waits, replacing any earlier waiting one; with data it
        // plays only if some show lists its trigger.
        if (mCueData == null) {
            mPendingTone = tone;
        } else if (possibleLightShowByTone(mCueData, tone.getTrigger())) {
            playTone(tone);
        }
    }

    /**
     * True when the code is a trigger of a light show in the data.
     */
    public boolean possibleLightShowByTone(CUEData cueData, String code) {
        if (cueData == null || code == null) {
            return false;
        }
        // Compares the code with every trigger symbol of every show; shows without triggers are
        // skipped.
        for (LightShow show : cueData.getServices().getLightShows()) {
            CUETrigger[] triggers = show.getService().getTriggers();
            if (triggers != null) {
                for (CUETrigger trigger : triggers) {
                    if (code.equals(trigger.getSymbol())) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    private void playTone(CUETone tone) {
        // A tone plays at most once, never over a running show, not while the subclass blocks the
        // UI, and not without a view, since flashes touch the views.
        if (tone == mPlayedTone || mRunning || isUiBlocked() || getView() == null) {
            return;
        }
        LightShow show = null;
        // The first show that matches the tone wins.
        for (LightShow candidate : mCueData.getServices().getLightShows()) {
            if (ToneTriggerUtils.matchesTone(candidate, tone)) {
                show = candidate;
                break;
            }
        }
        if (show == null || ToneTriggerUtils.INSTANCE.isToneExpired(show, tone)) {
            AppLogger.INSTANCE.info(TAG, "No light show to play for " + tone, null);
            return;
        }
        mPlayedTone = tone;
        // Arguments are created when missing, so the tone being played can be stored in them.
        if (getArguments() == null) {
            setArguments(new Bundle());
        }
        requireArguments().putParcelable(BUNDLE_ARG_TONE, tone);
        mLightShow = show;
        mRunning = true;
        mFinishedToneId = tone.getId();
        // Saved so stopEffects(true) can put the volume back.
        mVolumeBeforeShow = AudioVolumeUtils.getVolume(requireContext());
        // The show plays on a dark screen; the subclass restores the idle background.
        mBackgroundView.setImageDrawable(null);
        onToneHandled(tone);
        onLightShowStarted(show);
        // zero is the wall-clock time of the show's time 0: the heard time less the trigger's time
        // in the show, given the latency. E.g. heard at 10000 with trigger time 2000 gives zero
        // 8000, so a flash at 5000 starts at 13000.
        long zero = tone.getTimestamp() - ToneTriggerUtils.getTriggerTime(show, tone.getTrigger(), tone.getDetectionLatency());
        long now = System.currentTimeMillis();
        String section = getSection();
        for (Flash flash : show.getSequence()) {
            long start = zero + flash.getTime();
            long end = start + flash.getDuration();
            // Skipped are flashes with a duration that already ended, as when a tone is heard
            // late, and flashes of a section other than getSection's; past zero-duration flashes
            // still run at once.
            if (end <= now && flash.getDuration() > 0 || flash.getSection() != null && !flash.getSection().equals(section)) {
                continue;
            }
            // Past times are clamped to 0, so a flash already under way starts at once and still
            // ends at its own time.
            mHandler.postDelayed(() -> startFlash(flash, start, end), Math.max(0L, start - now));
            mHandler.postDelayed(() -> endFlash(flash), Math.max(0L, end - now));
        }
        // The show finishes at zero plus its length, at once if that has passed.
        mHandler.postDelayed(() -> finishLightShow(tone), Math.max(0L, zero + show.getLength() - now));
    }

    private void startFlash(Flash flash, long start, long end) {
        AppLogger.INSTANCE.debug(TAG, "Flash at " + flash.getTime(), null);
        int[] colors = flash.getColors();
        // A strobe needs at least one colour; colours are padded to three with 0 (transparent),
        // matching the probabilities padded the same way.
        if (flash.isStrobe() && colors != null && colors.length > 0) {
            mColorView.setVisibility(View.VISIBLE);
            // The strobe runs for what is left of the flash, measured when it starts rather than
            // when it was posted.
            LightShowUtils.playScreenStrobe(mColorView, Math.max(0L, end - System.currentTimeMillis()), 0L,
                    Arrays.copyOf(colors, Math.max(3, colors.length)), strobeProbabilities(flash, colors.length));
        } else if (flash.getColor() != Color.TRANSPARENT) {
            mColorView.setVisibility(View.VISIBLE);
            LightShowUtils.setColorAnimated(mColorView, new ColorAnimator.ColorTransition(flash.getColor(), FADE_MS),
                    Color.BLACK, false);
        }
        if (flash.getUrl() != null) {
            AlphaAnimation fadeIn = new AlphaAnimation(0f, 1f);
            fadeIn.setDuration(FADE_MS);
            mImageView.setVisibility(View.VISIBLE);
            LightShowUtils.setImage(mImageView, flash.getUrl(), fadeIn, true);
        }
        if (flash.getSound() != null) {
            // Sounds get the scheduled start and a length of at least 1 ms; only non-null players
            // are kept for stopping.
            MediaPlayer player = LightShowUtils.playSound(requireContext(), flash.getSound(), flash.getVolume(), start,
                    Math.max(1L, end - start));
            if (player != null) {
                mPlayers.add(player);
            }
        }
        if (flash.isVibrate()) {
            LightShowUtils.vibrate(requireContext());
        }
        if (flash.isTorch()) {
            getCameraController().setTorch(true);
        }
        if (flash.getScore() != null) {
            processRequest(new ScoreRequest(flash.getScore()));
        }
        if (flash.getAlert() != null) {
            // Only one alert is shown at a time; a new one replaces the old.
            dismissAlert();
            mAlert = LightShowUtils.buildAlertDialog(requireActivity(), Uri.parse(flash.getAlert()), mLightShow);
        }
    }

    /**
     * Strobe probabilities in pickRandomValue's form: the given ones, or an even split of the colours.
     */
    private static float[] strobeProbabilities(Flash flash, int count) {
        float[] given = flash.getProbabilities();
        if (given != null) {
            // Given probabilities are padded with zeros to at least three.
            return Arrays.copyOf(given, Math.max(3, given.length));
        }
        // E.g. two colours give {0.5, 0.5, 0}; four colours give three shares of 0.25.
        float share = 1f / count;
        return new float[]{share, count > 1 ? share : 0f, count > 2 ? share : 0f};
    }

    private void endFlash(Flash flash) {
        // Only what the flash used is reset, and strobes are not reset here.
        if (flash.getColor() != Color.TRANSPARENT && !flash.isStrobe()) {
            mColorView.setBackgroundColor(Color.BLACK);
        }
        if (flash.getUrl() != null) {
            mImageView.setVisibility(View.INVISIBLE);
        }
        if (flash.isTorch()) {
            getCameraController().setTorch(false);
        }
    }

    private void finishLightShow(CUETone tone) {
        AppLogger.INSTANCE.info(TAG, "Light show ended: " + tone, null);
        // A normal end leaves sounds playing and the players kept; only pending posts, torch,
        // alert and layers are reset.
        stopEffects(false);
        mRunning = false;
        onLightShowEnded(mLightShow);
    }

    /**
     * Stops what the show has started: pending flashes, strobe colours, torch, the alert and, when
     * {@code stopSounds}, the sounds (restoring the volume).
     */
    private void stopEffects(boolean stopSounds) {
        // Drops every pending start, end and finish post at once.
        mHandler.removeCallbacksAndMessages(null);
        getCameraController().setTorch(false);
        dismissAlert();
        if (stopSounds && !mPlayers.isEmpty()) {
            for (MediaPlayer player : mPlayers) {
                // A player that has already finished may throw here; it is skipped so the rest are
                // still stopped.
                try {
                    player.stop();
                    player.release();
                } catch (IllegalStateException e) {
                    // Already completed and released.
                }
            }
            // The volume is set back only when there were players to stop.
            AudioVolumeUtils.setVolume(requireContext(), mVolumeBeforeShow);
        }
        if (stopSounds) {
            mPlayers.clear();
        }
        // The views are null until onViewCreated has run.
        if (mColorView != null) {
            mColorView.setBackgroundColor(Color.BLACK);
        }
        if (mImageView != null) {
            mImageView.setVisibility(View.INVISIBLE);
        }
    }

    private void dismissAlert() {
        if (mAlert != null) {
            mAlert.dismiss();
            mAlert = null;
        }
    }

    /**
     * Handles the requests the base knows (animations); returns false for the others.
     */
    public boolean processRequest(LightShowRequest request) {
        // Handled when a view in this screen carries the event's tag; reverse is passed on
        // negated.
        if (request instanceof AnimationEvent && getView() != null) {
            AnimationEvent event = (AnimationEvent) request;
            View target = getView().findViewWithTag(event.tag);
            if (target != null) {
                LightShowUtils.animateWithVisibility(target, event.animation, !event.reverse);
                return true;
            }
        }
        return false;
    }

    public void onToneHandled(CUETone tone) {
    }

    public void onLightShowStarted(LightShow lightShow) {
        AppLogger.INSTANCE.info(TAG, "Light show started: " + lightShow.getService().getId(), null);
    }

    public void onLightShowEnded(LightShow lightShow) {
    }

    /**
     * Stops the running show at once; the UI is reset by the subclass.
     */
    public void onLightShowCanceled(Boolean resetUI) {
        // Unlike a normal finish, sounds are stopped, the volume restored and the show dropped.
        stopEffects(true);
        mRunning = false;
        mLightShow = null;
    }

    /**
     * Frees the finished show; {@link #getLightShow()} is null afterwards.
     */
    public void releaseLightShow() {
        // Drops the players without stopping them.
        mLightShow = null;
        mPlayers.clear();
    }

    @Override
    public void onDestroyView() {
        // A running show is stopped fully, so its posts and sounds do not go on after the view is
        // gone.
        if (mRunning) {
            stopEffects(true);
            mRunning = false;
        }
        super.onDestroyView();
    }
}
