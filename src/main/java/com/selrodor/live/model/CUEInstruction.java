package com.selrodor.live.model;

import com.google.gson.annotations.SerializedName;

/**
 * One instruction of the light show. The data names the image; {@link #getImage()} is the
 * drawable id that InstructionsLocalizer resolved from it.
 */
public class CUEInstruction {
    @SerializedName("title")
    private String mTitle;
    @SerializedName("subtitle")
    private String mSubtitle;
    @SerializedName("image")
    private String mImageName;
    private transient int mImage;

    public CUEInstruction(String title, String subtitle, String imageName, int image) {
        mTitle = title;
        mSubtitle = subtitle;
        mImageName = imageName;
        mImage = image;
    }

    public CUEInstruction() {
    }

    public String getTitle() {
        return mTitle;
    }

    public String getSubtitle() {
        return mSubtitle;
    }

    public String getImageName() {
        return mImageName;
    }

    public int getImage() {
        return mImage;
    }
}
