package com.selrodor.live;

import android.text.TextUtils;

import androidx.lifecycle.Observer;
import ccue.ResourceUtils;

import com.selrodor.live.model.CUEData;

/**
 * Observer that waits for the first loaded CUE data of a {@link ThemeFetchTask}
 */
public class ThemeDataObserver implements Observer {

    /**
     * Task holding the observed data, context, callback and API key
     */
    public final ThemeFetchTask task;

    /**
     * Create an observer for the data of the given task
     *
     * @param task {@link ThemeFetchTask} holding the observed data and the callback
     */
    public ThemeDataObserver(ThemeFetchTask task) {
        this.task = task;
    }

    @Override
    public void onChanged(Object obj) {
        // The task's LiveData is untyped, so any value that is not CUEData throws
        // ClassCastException here.
        handleCueData((CUEData) obj);
    }

    /**
     * Once data arrives, stops observing, preloads the client image and reports the API key to the callback
     *
     * @param data {@link CUEData} object containing in-application data loaded by the remote API key
     */
    public void handleCueData(CUEData data) {
        // Null values are ignored, so the observer stays attached until real data arrives.
        if (data == null) {
            return;
        }
        task.liveData.removeObserver(this);
        final String url = data.getClientImageUrl();
        if (!TextUtils.isEmpty(url)) {
            ResourceUtils.preload(task.context, url);
        }
        // The callback is optional and is skipped when fetchCueTheme was given none.
        if (task.callback != null) {
            task.callback.onFetched(task.apiKey);
        }
    }
}
