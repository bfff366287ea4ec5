package com.selrodor.live.model.lightshow;

import android.graphics.Color;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

/**
 * One step of a light show: from {@link #getTime()} for {@link #getDuration()} milliseconds the
 * screen shows a colour (or strobes between colours), an image, and may play a sound, vibrate or
 * light the torch.
 */
public class Flash {
    @SerializedName("time")
    private long mTime;
    @SerializedName("duration")
    private long mDuration;
    @SerializedName("color")
    private String mColor;
    @SerializedName("colors")
    private String[] mColors;
    @SerializedName("probabilities")
    private float[] mProbabilities;
    @SerializedName("strobe")
    private boolean mStrobe;
    @SerializedName("url")
    private String mUrl;
    @SerializedName("sound")
    private String mSound;
    @SerializedName("volume")
    private float mVolume;
    @SerializedName("vibrate")
    private boolean mVibrate;
    @SerializedName("torch")
    private boolean mTorch;
    @SerializedName("score")
    private Integer mScore;
    @SerializedName("section")
    private String mSection;
    @SerializedName("alert")
    private String mAlert;

    /**
     * Milliseconds from the start of the show.
     */
    public long getTime() {
        return mTime;
    }

    public long getDuration() {
        return mDuration;
    }

    /**
     * The colour, or {@link Color#TRANSPARENT} when the flash has none.
     */
    public int getColor() {
        return TextUtils.isEmpty(mColor) ? Color.TRANSPARENT : Color.parseColor(mColor);
    }

    /**
     * Strobe colours, or null.
     */
    public int[] getColors() {
        if (mColors == null) {
            return null;
        }
        int[] colors = new int[mColors.length];
        for (int i = 0; i < colors.length; i++) {
            colors[i] = Color.parseColor(mColors[i]);
        }
        return colors;
    }

    public float[] getProbabilities() {
        return mProbabilities;
    }

    public boolean isStrobe() {
        return mStrobe;
    }

    /**
     * Image URL or bundled drawable name, or null.
     */
    public String getUrl() {
        return mUrl;
    }

    /**
     * Bundled raw sound name or URL, or null.
     */
    public String getSound() {
        return mSound;
    }

    public float getVolume() {
        return mVolume;
    }

    public boolean isVibrate() {
        return mVibrate;
    }

    public boolean isTorch() {
        return mTorch;
    }

    /**
     * Score this flash submits for the winner draw, or null.
     */
    public Integer getScore() {
        return mScore;
    }

    /**
     * The venue section this flash is for; null plays in every section.
     */
    public String getSection() {
        return mSection;
    }

    /**
     * URI that the show's alert button opens; the alert shows at this flash. Null for none.
     */
    public String getAlert() {
        return mAlert;
    }
}
