/*
 * Describes one light show service as Gson reads it: the service with its triggers, the timed
 * flash sequence, the alert texts and the winner settings. getLength derives the run time from the
 * flashes, so it counts any gap before the first flash.
 */
package com.selrodor.live.model.lightshow;

import com.google.gson.annotations.SerializedName;
import com.selrodor.live.CUEFragmentManager;
import com.selrodor.live.model.CUEService;
import com.selrodor.live.model.CUETriggerable;

import java.util.Collections;
import java.util.List;

public class LightShow implements CUETriggerable {
    @SerializedName("service")
    private CUEService service;
    @SerializedName("sequence")
    private List<Flash> mSequence;
    @SerializedName("alertTitle")
    private String mAlertTitle;
    @SerializedName("alertBody")
    private String mAlertBody;
    @SerializedName("alertButtonTitle")
    private String mAlertButtonTitle;
    @SerializedName("winnerMessage")
    private String mWinnerMessage;
    @SerializedName("numberOfWinners")
    private int mNumberOfWinners;

    @Override
    public CUEService getService() {
        return service;
    }

    @Override
    public int getType() {
        return CUEFragmentManager.TYPE_LIGHT_SHOW;
    }

    /**
     * Milliseconds until the last flash ends.
     */
    @Override
    public long getLength() {
        // Takes the latest end of any flash, so the order of the sequence does not matter. For
        // example, flashes (0 ms, 500 ms) and (1000 ms, 200 ms) give 1200. An empty sequence gives
        // 0.
        long length = 0;
        for (Flash flash : getSequence()) {
            length = Math.max(length, flash.getTime() + flash.getDuration());
        }
        return length;
    }

    public List<Flash> getSequence() {
        // Never null. The fallback is the JDK's shared immutable empty list, so callers must not
        // add to it.
        return mSequence != null ? mSequence : Collections.emptyList();
    }

    public String getAlertTitle() {
        return mAlertTitle;
    }

    public String getAlertBody() {
        return mAlertBody;
    }

    public String getAlertButtonTitle() {
        return mAlertButtonTitle;
    }

    public String getWinnerMessage() {
        return mWinnerMessage;
    }

    /**
     * Scores ranked up to this number win.
     */
    public int getNumberOfWinners() {
        return mNumberOfWinners;
    }
}
