/*
 * Refreshes CUE theme data in the background and keeps a daily refresh scheduled near a chosen
 * time of day. UpdateScheduler.schedule enqueues a unique periodic request named "range" that
 * carries the API key and start time as input data. doWork fetches the theme for that key. Its
 * callback, onDataLoaded, broadcasts the update and, for requests tagged "range", calls schedule
 * again with the same inputs, which recomputes the initial delay.
 */
package com.selrodor.live.repository.worker;

import android.content.Context;

import androidx.work.Data;
import androidx.work.ListenableWorker;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import ccue.AppLogger;
import androidx.work.BackoffPolicy;
import kotlin.jvm.internal.DefaultConstructorMarker;
import androidx.work.NetworkType;
import kotlin.TuplesKt;
import androidx.work.PeriodicWorkRequest;
import androidx.work.ExistingPeriodicWorkPolicy;
import kotlin.jvm.internal.Intrinsics;
import ccue.ThemeUpdates;
import ccue.TimeUtils;
import kotlin.Pair;
import androidx.work.Constraints;
import androidx.work.WorkManager;

import com.selrodor.cue.R;
import com.selrodor.live.CUEController;

import java.util.Calendar;
import java.util.concurrent.TimeUnit;

/**
 * Keeps CUE data updated via periodic jobs scheduled with WorkManager.
 */
public final class CUEDataUpdateWorker extends Worker {
    /**
     * Shared scheduler entry point; the marker constructor only delegates to the no-argument one.
     */
    public static final UpdateScheduler COMPANION = new UpdateScheduler(null);

    public final Context context;


    public CUEDataUpdateWorker(Context appContext, WorkerParameters workerParams) {
        super(appContext, workerParams);

        Intrinsics.checkNotNullParameter(appContext, "appContext");
        Intrinsics.checkNotNullParameter(workerParams, "workerParams");

        this.context = appContext;
    }

    /**
     * Uses the key passed in the request's input data and falls back to the client key bundled as
     * a string resource when the request carries none.
     */
    public final String getApiKey() {
        String apiKey = getInputData().getString("arg:api_key");
        if (apiKey == null) {
            apiKey = context.getString(R.string.cue_client_api_key);
            Intrinsics.checkNotNullExpressionValue(apiKey, "getString(...)");
        }
        return apiKey;
    }

    @Override
    public ListenableWorker.Result doWork() {
        AppLogger.INSTANCE.log("CUEDataUpdateWorker", "Request a periodical update " + getId(), null);

        CUEController.fetchCueTheme(context, getApiKey(), loadedApiKey -> onDataLoaded(this, loadedApiKey));
        // Success is reported unconditionally, so WorkManager's backoff never reacts to the fetch
        // result; any rescheduling happens only in onDataLoaded.
        return ListenableWorker.Result.success();
    }

    public static final void onDataLoaded(CUEDataUpdateWorker worker, String loadedApiKey) {
        Intrinsics.checkNotNullParameter(worker, "this$0");
        Intrinsics.checkNotNullParameter(loadedApiKey, "it");

        ThemeUpdates.Companion.notifyLoaded(worker.context);

        AppLogger.INSTANCE.log("CUEDataUpdateWorker", "New data loaded: " + loadedApiKey, null);

        // only the scheduled daily job reschedules itself
        if (worker.getTags().contains("range")) {
            // Both inputs are needed to rebuild the request; a request lacking either stops here
            // and is not rescheduled.
            String apiKey = worker.getInputData().getString("arg:api_key");
            if (apiKey == null) {
                return;
            }
            String startTime = worker.getInputData().getString("arg:start_time");
            if (startTime == null) {
                return;
            }
            COMPANION.schedule(worker.context, apiKey, startTime);
        }
    }

    public static final class UpdateScheduler {
        public UpdateScheduler(DefaultConstructorMarker marker) {
            this();
        }

        public UpdateScheduler() {
        }

        public final void schedule(Context context, String apiKey, String start) {
            Intrinsics.checkNotNullParameter(context, "context");
            Intrinsics.checkNotNullParameter(start, "start");

            Calendar startTime = TimeUtils.INSTANCE.parseTime(start);
            // Milliseconds until the parsed start time; when that is not in the future one day is
            // added, e.g. a delay of -3,600,000 ms becomes 82,800,000 ms.
            long delay = startTime.getTimeInMillis() - TimeUtils.INSTANCE.nowMillis();
            if (delay <= 0) {
                delay += TimeUnit.MILLISECONDS.convert(1, TimeUnit.DAYS);
            }

            // The same two keys are read back by getApiKey and onDataLoaded, so renaming them here
            // breaks rescheduling.
            Pair[] ps = {
                    TuplesKt.to("arg:api_key", apiKey),
                    TuplesKt.to("arg:start_time", start)};

            Data.Builder dataBuilder = new Data.Builder();
            for (Pair p : ps) {
                dataBuilder.put((String) p.getFirst(), p.getSecond());
            }
            Data data = dataBuilder.build();
            Intrinsics.checkNotNullExpressionValue(data, "dataBuilder.build()");

            Constraints.Builder constraintsBuilder = new Constraints.Builder();
            constraintsBuilder.setRequiredNetworkType(NetworkType.CONNECTED);
            Constraints constraints = constraintsBuilder.build();

            // Repeats daily only while a network is connected, retries with a linear 30-second
            // backoff, and waits the computed delay before its first run; the "range" tag is what
            // onDataLoaded checks.
            PeriodicWorkRequest request = new PeriodicWorkRequest.Builder(
                    CUEDataUpdateWorker.class, 1, TimeUnit.DAYS)
                    .setInputData(data)
                    .setConstraints(constraints)
                    .addTag("range")
                    .setBackoffCriteria(BackoffPolicy.LINEAR, 30, TimeUnit.SECONDS)
                    .setInitialDelay(delay, TimeUnit.MILLISECONDS)
                    .build();

            // REPLACE under a fixed unique name keeps at most one such request, and each call
            // restarts its schedule from the new delay.
            WorkManager.getInstance(context).enqueueUniquePeriodicWork("range", ExistingPeriodicWorkPolicy.REPLACE, request);
        }
    }
}
