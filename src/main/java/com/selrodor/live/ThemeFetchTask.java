package com.selrodor.live;

import android.content.Context;

import androidx.lifecycle.LiveData;

/**
 * Runnable task that starts observing the loaded CUE data
 */
public class ThemeFetchTask implements Runnable {

    /**
     * Encapsulated data for observation
     */
    public final LiveData liveData;

    /**
     * Context used to preload the client image
     */
    public final Context context;

    /**
     * Callback called with the API key once the data has been loaded, may be null
     */
    public final CUEController.ThemeCallback callback;

    /**
     * {@link String} representing the API Key required to load CUE content
     */
    public final String apiKey;

    /**
     * Create a task that observes the given data until it has been loaded
     *
     * @param data     {@link LiveData} object containing in-application data loaded by the remote API key
     * @param context  {@link Context} used to preload the client image
     * @param callback {@link CUEController.ThemeCallback} called with the API key once the data has been loaded
     * @param apiKey   {@link String} representing the CUE API key that should be used to retrieve content
     */
    public ThemeFetchTask(LiveData data, Context context, CUEController.ThemeCallback callback, String apiKey) {
        // The fields are public and final so that ThemeDataObserver can read them directly.
        this.liveData = data;
        this.context = context;
        // May be null. ThemeDataObserver checks it before calling.
        this.callback = callback;
        this.apiKey = apiKey;
    }

    @Override
    public void run() {
        // Runs on the main looper as posted by fetchCueTheme. Each run creates a new observer
        // bound to this task.
        liveData.observeForever(new ThemeDataObserver(this));
    }
}
