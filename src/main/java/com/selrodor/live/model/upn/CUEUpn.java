/*
 * Gson model for a UPN entry: buttons, images, BLE texts, location, type, URL, auto-swipe settings
 * and a cooldown. Getters turn second-based values into milliseconds and resolve the boxed fields
 * into primitives. The boxed fields can be null after parsing, so their getters fall back to false
 * or -1.
 */
package com.selrodor.live.model.upn;

import com.google.gson.annotations.SerializedName;

import java.util.Collections;
import java.util.List;

@SuppressWarnings({"FieldCanBeLocal", "unused"})
public class CUEUpn {

    @SerializedName("buttons")
    private List<CUEUpnButton> mButtons;
    @SerializedName("images")
    private List<String> mImages;
    @SerializedName("bleBody")
    private String mBleBody;
    @SerializedName("bleSubtitle")
    private String mBleSubtitle;
    @SerializedName("bleTitle")
    private String mBleTitle;
    @SerializedName("latitude")
    private double mLat;
    @SerializedName("longitude")
    private double mLng;
    @SerializedName("locationSubtitle")
    private String mLocationSubtitle;
    @SerializedName("locationTitle")
    private String mLocationTitle;
    @SerializedName("type")
    private String mType;
    @SerializedName("url")
    private String mUrl;
    @SerializedName("bleEnabled")
    private boolean mBleEnabled;
    // Starts as true, so the value holds when the key is absent.
    @SerializedName("bleShowOnTap")
    private Boolean mBleShowUpnOnTap = true;
    @SerializedName("autoSwipe")
    private boolean mAutoSwipe;
    @SerializedName("autoSwipeDuration_seconds")
    private float mAutoSwipeDuration;
    @SerializedName("cooldown_seconds")
    private Float mCooldown;

    public boolean getBleShowUpnOnTap() {
        // A null value reads as false.
        return mBleShowUpnOnTap != null && mBleShowUpnOnTap;
    }

    public long getCooldown() {
        // -1 marks a missing cooldown; otherwise seconds become milliseconds, for example 2.5
        // gives 2500.
        return mCooldown != null ? (long)(mCooldown * 1000) : -1L;
    }

    public List<String> getImages() {
        // Returns a read-only view, or null when "images" was absent.
        return mImages != null ? Collections.unmodifiableList(mImages) : null;
    }

    public long getAutoSwipeDuration() {
        // For example, 3.0 seconds gives 3000 ms; a missing key gives 0.
        return (long)(mAutoSwipeDuration * 1000);
    }

    public String getBleBody() {
        return mBleBody;
    }

    public String getBleSubtitle() {
        return mBleSubtitle;
    }

    public String getBleTitle() {
        return mBleTitle;
    }

    public List<CUEUpnButton> getButtons() {
        // Unlike getImages, this returns the stored list itself, so changes made by callers change
        // this object.
        return mButtons;
    }

    public double getLat() {
        return mLat;
    }

    public double getLng() {
        return mLng;
    }

    public String getLocationSubtitle() {
        return mLocationSubtitle;
    }

    public String getLocationTitle() {
        return mLocationTitle;
    }

    public String getType() {
        return mType;
    }

    public String getUrl() {
        return mUrl;
    }

    public boolean isAutoSwipe() {
        return mAutoSwipe;
    }

    public boolean isBleEnabled() {
        return mBleEnabled;
    }

}
