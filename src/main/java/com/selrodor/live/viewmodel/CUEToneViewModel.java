/*
 * Holds one ToneLiveData built from the application and forwards every call to it: setCueData
 * attaches a source LiveData, the three process methods pass in string payloads or light-show
 * triggers, and release calls clearCooldowns, which nothing here runs automatically on clearing.
 */
package com.selrodor.live.viewmodel;

import android.app.Application;

import androidx.annotation.Keep;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;

import ccue.ToneLiveData;

public class CUEToneViewModel extends AndroidViewModel {
    public final ToneLiveData toneProcessor;

    public CUEToneViewModel(Application application) {
        super(application);
        this.toneProcessor = new ToneLiveData(application);
    }

    public void release() {
        toneProcessor.clearCooldowns();
    }

    public void setCueData(LiveData source) {
        toneProcessor.observeSource(source);
    }

    @Keep
    public void processTone(String payload) {
        toneProcessor.processTone(payload);
    }

    @Keep
    public void processToneFromLightShow(int trigger) {
        toneProcessor.processLightShowTone(trigger);
    }

    @Keep
    public void processTriggerFromLightShow(String trigger) {
        toneProcessor.processLightShowTrigger(trigger);
    }

    @Keep
    public LiveData getTrigger() {
        // The processor itself is returned as the LiveData, so observers see the same object the
        // process methods feed.
        return toneProcessor;
    }

}
