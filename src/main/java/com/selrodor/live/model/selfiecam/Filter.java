package com.selrodor.live.model.selfiecam;

import com.google.gson.annotations.SerializedName;

/**
 * One selfie-cam overlay: a display name and the drawable name or URL of its image.
 */
public class Filter {

    @SerializedName("name")
    private final String mName;
    @SerializedName("url")
    private final String mUrl;

    public Filter(String name, String url) {
        mName = name;
        mUrl = url;
    }

    public String getName() {
        return mName;
    }

    public String getUrl() {
        return mUrl;
    }
}
