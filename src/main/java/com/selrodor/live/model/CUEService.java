package com.selrodor.live.model;

import com.google.gson.annotations.SerializedName;

/**
 * Id of a service and the triggers that start it.
 */
public class CUEService {
    @SerializedName("id")
    private int mId;
    @SerializedName("triggers")
    private CUETrigger[] mTriggers;

    public int getId() {
        return mId;
    }

    public CUETrigger[] getTriggers() {
        return mTriggers;
    }
}
