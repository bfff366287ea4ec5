/*
 * Holds one UPN page button as Gson reads it. Each getter returns its field unchanged, so an
 * absent string reads as null.
 */
package com.selrodor.live.model.upn;

import com.google.gson.annotations.SerializedName;

/**
 * A button of a UPN page: its action is "openUrl", "openMaps" or "dismiss".
 */
public class CUEUpnButton {

    @SerializedName("title")
    private String mTitle;
    @SerializedName("action")
    private String mAction;
    @SerializedName("url")
    private String mUrl;
    /**
     * A primitive double, like the longitude below, so a missing coordinate reads as 0.0 and
     * cannot be told from a real zero.
     */
    @SerializedName("latitude")
    private double mLat;
    @SerializedName("longitude")
    private double mLng;
    @SerializedName("locationTitle")
    private String mLocationTitle;
    @SerializedName("locationSubtitle")
    private String mLocationSubtitle;

    public String getTitle() {
        return mTitle;
    }

    public String getAction() {
        return mAction;
    }

    public String getUrl() {
        return mUrl;
    }

    public double getLat() {
        return mLat;
    }

    public double getLng() {
        return mLng;
    }

    public String getLocationTitle() {
        return mLocationTitle;
    }

    public String getLocationSubtitle() {
        return mLocationSubtitle;
    }
}
