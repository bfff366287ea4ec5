package com.selrodor.live.repository;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;

import ccue.ToneTriggerUtils;
import ccue.PushIntent;
import kotlin.jvm.internal.Intrinsics;

import com.selrodor.live.CUEFragmentManager;
import com.selrodor.live.model.CUEData;
import com.selrodor.live.model.CUEServices;
import com.selrodor.live.model.CUETone;
import com.selrodor.live.model.upn.CUEUpn;
import com.selrodor.live.model.upn.CUEUpnButton;
import com.selrodor.live.model.upn.CUEUpnContainer;

import java.util.List;

/**
 * Shows UPNs matched to received tones. UPNs may contain images to show, a map, a webview URL to open and buttons to show.
 */
public final class UpnController implements LifecycleObserver {

    public final Listener listener;
    /**
     * Set as soon as showUpn starts and never cleared in this class, so once a UPN has been shown
     * (or even attempted), startUpnForTone returns false for every later tone.
     */
    public CUEUpn upn;
    public AutoSwipeHandler swipeHandler;

    public UpnController(Listener listener) {
        Intrinsics.checkNotNullParameter(listener, "mListener");

        this.listener = listener;
    }

    /**
     * Returns true only if a UPN was found and shown. Only tones of type 1 are matched, and the
     * first matching container wins even if showing it fails.
     */
    public final boolean startUpnForTone(CUEData cueData, CUETone tone) {
        Intrinsics.checkNotNullParameter(cueData, "cueData");
        Intrinsics.checkNotNullParameter(tone, "tone");
        if (upn != null) {
            return false;
        }

        if (tone.getType() == CUEFragmentManager.TYPE_UPN) {
            CUEServices services = cueData.getServices();
            Intrinsics.checkNotNull(services);

            List<CUEUpnContainer> upns = services.getUpns();
            Intrinsics.checkNotNull(upns);
            for (CUEUpnContainer container : upns) {
                if (ToneTriggerUtils.matchesTone(container, tone)) {
                    CUEUpn cueUpn = container.getUpn();
                    Intrinsics.checkNotNullExpressionValue(cueUpn, "getUpn(...)");
                    return showUpn(cueUpn);
                }
            }
        }

        return false;
    }

    public final void advanceImage() {
        listener.showNextImage();
    }

    /**
     * Handles a press on one of the UPN's buttons.
     *
     * @param position position in list of buttons
     */
    public final void onButtonClicked(int position) {
        if (upn == null) {
            throw new IllegalStateException("UPN is not running");
        }

        List<CUEUpnButton> buttons = upn.getButtons();
        CUEUpnButton button = null;
        if (buttons != null) {
            // The position must be within the button list, or get throws. A null list or a null
            // entry is ignored.
            button = buttons.get(position);
        }

        if (button == null) {
            return;
        }

        String action = button.getAction();
        if (action != null) {
            // Actions other than these three, and a null action, do nothing.
            switch (action) {
                case "openUrl":
                    Intent intent = PushIntent.openUrl(button.getUrl(), button.getTitle());
                    // no intent may be available for the URL
                    if (intent == null) return;
                    listener.startIntent(intent);
                    break;
                case "openMaps":
                    listener.startIntent(PushIntent.openMap(
                            button.getLat(), button.getLng(), button.getLocationTitle(), button.getLocationSubtitle()
                    ));
                    break;
                case "dismiss":
                    listener.cancelUpn();
                    return;
            }
        }
    }

    /**
     * Restarts the auto-swipe timer, if there is one.
     */
    public final void resetTimer() {
        if (swipeHandler != null) {
            swipeHandler.scheduleNext();
        }
    }

    public final boolean showUpn(CUEUpn upn) {
        // Stored before any validation, so a UPN with an unknown type or missing content still
        // blocks later UPNs.
        this.upn = upn;

        String type = upn.getType();
        if (type == null) {
            return false;
        }

        switch (type) {
            case "Image":
                List<String> images = upn.getImages();
                if (images == null) {
                    return false;
                }

                // A handler is created only for auto-swipe UPNs. It is scheduled after
                // prepareImages so the first tick cannot arrive before the images are set.
                if (upn.isAutoSwipe()) {
                    swipeHandler = new AutoSwipeHandler(upn.getAutoSwipeDuration());
                }

                listener.prepareImages(images);

                if (swipeHandler != null) {
                    swipeHandler.scheduleNext();
                }
                break;
            case "Map View":
                listener.prepareMap(
                        upn.getLat(),
                        upn.getLng(),
                        upn.getLocationTitle(),
                        upn.getLocationSubtitle()
                );
                break;
            case "Web View":
                String url = upn.getUrl();
                if (TextUtils.isEmpty(url)) {
                    return false;
                }

                listener.prepareWebview(url);
                break;
            default:
                return false;
        }
        // common code for creating buttons
        listener.prepareButtons(upn.getButtons());
        return true;
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    public final void release() {
        // Drops the pending tick so no image advance reaches the listener after destroy.
        if (swipeHandler != null) {
            swipeHandler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Uses the no-argument Handler constructor, so it must be created on a thread with a Looper.
     * Ticks then run on that thread.
     */
    public final class AutoSwipeHandler extends Handler {

        public final long intervalMs;
        public final int swipeMessage = 1;

        public AutoSwipeHandler(long interval) {
            intervalMs = interval;
        }

        public final void scheduleNext() {
            // Clearing first makes the full interval restart from now instead of stacking a second
            // pending tick.
            removeCallbacksAndMessages(null);
            sendEmptyMessageDelayed(swipeMessage, intervalMs);
        }

        @Override
        public void handleMessage(Message msg) {
            Intrinsics.checkNotNullParameter(msg, "msg");
            if (msg.what == swipeMessage) {
                // Keeps at most one tick pending, then re-posts, so ticks repeat every intervalMs
                // until release.
                removeMessages(swipeMessage);
                onSwipeTick(UpnController.this);
                sendEmptyMessageDelayed(swipeMessage, intervalMs);
            }
        }
    }

    public static final void onSwipeTick(UpnController upnController) {
        upnController.advanceImage();
    }


    public interface Listener {
        /**
         * Trigger to advance an image in ImageUpn
         */
        void showNextImage();

        /**
         * Prepares web view to display a given URL
         *
         * @param url URL of a webpage to display
         */
        void prepareWebview(String url);

        /**
         * Displays the buttons of the UPN.
         */
        void prepareButtons(List<? extends CUEUpnButton> buttons);

        /**
         * Sets images of an UPN
         *
         * @param images a list of images to use
         */
        void prepareImages(List<String> images);

        /**
         * Prepares a map showing the given location
         *
         * @param lat      latitude of a place to show
         * @param lng      longitude of a place to show
         * @param title    title of the location
         * @param subtitle subtitle of the location
         */
        void prepareMap(double lat, double lng, String title, String subtitle);

        /**
         * Starts the given {@link Intent}
         *
         * @param intent intent to start
         */
        void startIntent(Intent intent);

        void cancelUpn();
    }
}
