package com.selrodor.live.model.upn;

import com.google.gson.annotations.SerializedName;
import com.selrodor.live.CUEFragmentManager;
import com.selrodor.live.model.CUEService;
import com.selrodor.live.model.CUETriggerable;

/**
 * A UPN service of the data: the service with its triggers and the UPN page it opens.
 */
public class CUEUpnContainer implements CUETriggerable {

    @SerializedName("service")
    private CUEService mService;
    @SerializedName("upn")
    private CUEUpn mUpn;

    @Override
    public CUEService getService() {
        return mService;
    }

    public CUEUpn getUpn() {
        return mUpn;
    }

    /**
     * A UPN page has no run time: it stays until it is dismissed, so its tone never expires.
     */
    @Override
    public long getLength() {
        return Long.MAX_VALUE;
    }

    @Override
    public int getType() {
        return CUEFragmentManager.TYPE_UPN;
    }
}
