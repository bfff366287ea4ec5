package com.selrodor.live.model;

import com.google.gson.annotations.SerializedName;

/**
 * Custom drawer item: a page opened by URL, with an icon given by URL or drawable name.
 */
public class CUEMenuItem {
    @SerializedName("title")
    private String mTitle;
    @SerializedName("icon")
    private String mIcon;
    @SerializedName("url")
    private String mUrl;

    public String getTitle() {
        return mTitle;
    }

    public String getIcon() {
        return mIcon;
    }

    public String getUrl() {
        return mUrl;
    }
}
