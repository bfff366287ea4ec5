/*
 * Gson-filled settings for a selfie camera trigger: its service, bottom image, timing, forwarding
 * texts, share and title text, and filters. It reports TYPE_SELFIE_CAM as its trigger type and a
 * length equal to delay plus duration. Timing is stored in seconds as floats, and the getters
 * return milliseconds. No setters exist, so the values come only from deserialization.
 */
package com.selrodor.live.model.selfiecam;

import com.selrodor.live.CUEFragmentManager;
import com.selrodor.live.model.CUEService;
import com.selrodor.live.model.CUETriggerable;
import com.google.gson.annotations.SerializedName;

import java.util.Collections;
import java.util.List;

public class SelfieCam implements CUETriggerable {

    @SerializedName("service")
    private CUEService service;
    @SerializedName("bottomImageURL")
    private String mBottomImageUrl;
    @SerializedName("delay")
    private float mDelay;
    @SerializedName("duration")
    private float mDuration;
    @SerializedName("forwardingBody")
    private String mForwardingBody;
    @SerializedName("forwardingTitle")
    private String mForwardingTitle;
    @SerializedName("forwardingURL")
    private String mForwardingURL;
    @SerializedName("shareText")
    private String mShareText;
    @SerializedName("titleText")
    private String mTitleText;
    @SerializedName("filterJson")
    private List<Filter> mFilters;
    @SerializedName("hasNoFilterOption")
    private boolean mHasNoFilterOption;

    @Override
    public CUEService getService() {
        return service;
    }

    @Override
    public long getLength() {
        // Both parts are already in milliseconds. For example, a delay of 1.5 and a duration of 10
        // seconds gives 1500 + 10000 = 11500.
        return getDelay() + getDuration();
    }

    @Override
    public int getType() {
        return CUEFragmentManager.TYPE_SELFIE_CAM;
    }

    public boolean hasNoFilterOption() {
        return mHasNoFilterOption;
    }

    public String getBottomImageUrl() {
        return mBottomImageUrl;
    }

    public long getDelay() {
        // The cast truncates, so 0.0015 s becomes 1 ms; a missing key leaves 0.
        return (long)(mDelay * 1000);
    }

    public long getDuration() {
        return (long)(mDuration * 1000);
    }

    public String getForwardingBody() {
        return mForwardingBody;
    }

    public String getForwardingTitle() {
        return mForwardingTitle;
    }

    public String getForwardingURL() {
        return mForwardingURL;
    }

    public String getShareText() {
        return mShareText;
    }

    public String getTitleText() {
        return mTitleText;
    }

    public List<Filter> getFilters() {
        // Returns a read-only view, whose mutating calls throw UnsupportedOperationException, or
        // null when "filterJson" was absent.
        return mFilters != null ? Collections.unmodifiableList(mFilters) : null;
    }

}
