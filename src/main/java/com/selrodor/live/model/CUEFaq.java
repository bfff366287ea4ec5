/*
 * Holds one FAQ entry's title and body, set either by the two-argument constructor or by Gson
 * through the "title" and "body" keys.
 */
package com.selrodor.live.model;

import com.google.gson.annotations.SerializedName;

public class CUEFaq {

    @SerializedName("body")
    private String mBody;
    @SerializedName("title")
    private String mTitle;

    public CUEFaq(String title, String body) {
        mTitle = title;
        mBody = body;
    }

    public CUEFaq() {
    }

    public String getBody() {
        return mBody;
    }

    public String getTitle() {
        return mTitle;
    }

}
