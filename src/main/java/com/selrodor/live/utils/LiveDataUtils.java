package com.selrodor.live.utils;

import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;

public final class LiveDataUtils {
    private LiveDataUtils() {
    }

    /**
     * Observes with the owner after removing the observer, so repeated calls do not stack it.
     */
    @SuppressWarnings({"rawtypes", "unchecked"})
    public static void reObserve(LiveData liveData, LifecycleOwner owner, Observer observer) {
        liveData.removeObserver(observer);
        liveData.observe(owner, observer);
    }

    /**
     * An observer that ignores its values; observing with it keeps a LiveData active.
     */
    public static <T> Observer<T> createDumbObserver() {
        return value -> {
        };
    }
}
