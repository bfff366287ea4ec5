/*
 * Sets up the application on creation. It initializes CUE without an API key, starts analytics and
 * crash reporting, then stores the API key from resources and schedules the periodic CUE data
 * update worker with a start time from resources.
 */
package com.selrodor.lightshow;

import ccue.AnalyticsListener;
import ccue.Analytics;
import ccue.ApiKeyStore;
import ccue.BaseApplication;
import ccue.CrashHandler;
import ccue.CrashReporter;
import kotlin.jvm.internal.DefaultConstructorMarker;

import com.selrodor.cue.R;
import com.selrodor.live.CUEController;
import com.selrodor.live.repository.worker.CUEDataUpdateWorker;

public final class CUELiveApp extends BaseApplication {
    public static final Companion Companion = new Companion((DefaultConstructorMarker) null);

    @Override
    public void onCreate() {
        super.onCreate();
        // With no API key, fetchCueTheme only runs CUEInit.initialize and returns, so no data is
        // loaded here.
        CUEController.fetchCueTheme(this);
        Analytics.initialize(this, new AnalyticsListener(this));
        CrashReporter.INSTANCE.setHandler(new CrashHandler());
        scheduleDataUpdate();
    }

    public final void scheduleDataUpdate() {
        // No key is built in, so the key from the resources is used
        String apiKey = "";
        if (apiKey.length() == 0) {
            apiKey = getString(R.string.cue_client_api_key);
        }
        ApiKeyStore.INSTANCE.setApiKey(apiKey);
        // The worker gets the same key that ApiKeyStore now holds, which CUEController reads in
        // its default mode.
        CUEDataUpdateWorker.COMPANION.schedule(this, apiKey, getString(R.string.cue_auto_update_start_time));
    }

    public static final class Companion {
        /**
         * The marker argument is ignored; this only delegates to the no-argument constructor.
         */
        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        public Companion() {
        }
    }
}
