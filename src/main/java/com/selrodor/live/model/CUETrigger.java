package com.selrodor.live.model;

import com.google.gson.annotations.SerializedName;

/**
 * A trigger symbol of a service and the time into the service at which it is played.
 */
public class CUETrigger {
    @SerializedName("symbol")
    private String mSymbol;
    @SerializedName("timeOffset")
    private long mTimeOffset;

    public String getSymbol() {
        return mSymbol;
    }

    /**
     * Milliseconds from the start of the service.
     */
    public long getTimeOffset() {
        return mTimeOffset;
    }
}
