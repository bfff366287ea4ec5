/*
 * Holds the data served for one API key as Gson fills it from the named JSON fields. It has no
 * setters, so the values are set only when the JSON is read. Most getters return their field as
 * read, null when it is absent. The menu, instruction, FAQ and trivia getters apply defaults for
 * absent data instead.
 */
package com.selrodor.live.model;

import com.google.gson.annotations.SerializedName;

/**
 * The data served for an API key: services, drawer theme and menu, and the texts of the screens.
 */
public class CUEData {
    /**
     * Built-in drawer items (Live, Demo, Help, Info).
     */
    private static final int MENU_SIZE = 4;

    @SerializedName("services")
    private CUEServices mServices;
    @SerializedName("themeColor")
    private String mThemeColor;
    @SerializedName("clientImageUrl")
    private String mClientImageUrl;
    @SerializedName("qrCodeImage")
    private String mQrCodeImage;
    @SerializedName("menuTexts")
    private String[] mMenuTexts;
    @SerializedName("menuEnabled")
    private boolean[] mMenuEnabled;
    @SerializedName("customMenu")
    private CUEMenuItem[] mCustomMenu;
    @SerializedName("demoApiKey")
    private String mDemoApiKey;
    @SerializedName("demoTrackUrl")
    private String mDemoTrackUrl;
    @SerializedName("demoTriggerLightShow")
    private String mDemoTriggerLightShow;
    @SerializedName("instructions")
    private CUEInstruction[] mInstructions;
    @SerializedName("faqs")
    private CUEFaq[] mFaqs;
    @SerializedName("email")
    private String mEmail;
    /**
     * A primitive boolean, like the camera and flash flags below, so an absent field reads as
     * false.
     */
    @SerializedName("sectionSelectorEnabled")
    private boolean mSectionSelectorEnabled;
    @SerializedName("directions")
    private String mDirections;
    @SerializedName("hideCameraUi")
    private boolean mHideCameraUi;
    @SerializedName("shareToVideoboardText")
    private String mShareToVideoboardText;
    @SerializedName("title")
    private String mTitle;
    @SerializedName("subtitle")
    private String mSubtitle;
    @SerializedName("body")
    private String mBody;
    @SerializedName("fomo")
    private String mFomo;
    @SerializedName("fomoButton")
    private String mFomoButton;
    @SerializedName("footerLeftTitle")
    private String mFooterLeftTitle;
    @SerializedName("footerCenterTitle")
    private String mFooterCenterTitle;
    @SerializedName("footerRightTitle")
    private String mFooterRightTitle;
    @SerializedName("footerLeftBody")
    private String mFooterLeftBody;
    @SerializedName("footerCenterBody")
    private String mFooterCenterBody;
    @SerializedName("footerRightBody")
    private String mFooterRightBody;
    @SerializedName("linkUrl")
    private String mLinkUrl;
    @SerializedName("disableTriviaFlash")
    private boolean mDisableTriviaFlash;
    /**
     * Boxed, like the two flags after it, so an absent field stays null and its getter can tell it
     * apart from an explicit false.
     */
    @SerializedName("triviaNameRequired")
    private Boolean mTriviaNameRequired;
    @SerializedName("triviaEmailRequired")
    private Boolean mTriviaEmailRequired;
    @SerializedName("triviaPhoneNumberRequired")
    private Boolean mTriviaPhoneNumberRequired;
    @SerializedName("triviaHyperLinkText")
    private String mTriviaHyperLinkText;
    /**
     * A primitive, so an absent field reads as 0.
     */
    @SerializedName("rankQueryDelayTime")
    private long mRankQueryDelayTime;

    public CUEServices getServices() {
        // May be null when the data has no services object.
        return mServices;
    }

    /**
     * "#rrggbb", or null for the app's default.
     */
    public String getThemeColor() {
        return mThemeColor;
    }

    public String getClientImageUrl() {
        return mClientImageUrl;
    }

    public String getQrCodeImage() {
        return mQrCodeImage;
    }

    /**
     * Drawer titles by position; a missing entry is null (the default title is used).
     */
    public String[] getMenuTexts() {
        // Sized to at least MENU_SIZE so each built-in position has a slot. For example, menuTexts
        // ["Home", "Demo"] gives ["Home", "Demo", null, null], while six texts give an array of
        // six.
        String[] texts = new String[Math.max(MENU_SIZE, mMenuTexts != null ? mMenuTexts.length : 0)];
        if (mMenuTexts != null) {
            System.arraycopy(mMenuTexts, 0, texts, 0, mMenuTexts.length);
        }
        // A new array on each call, so a caller may change it without touching mMenuTexts.
        return texts;
    }

    /**
     * Items without an entry are enabled.
     */
    public boolean shouldEnableMenuItem(int position) {
        // For example, with menuEnabled [true, false], position 1 gives false and position 3 is
        // past the end, so it gives true. When the array is present, a negative position reaches
        // the index and throws.
        return mMenuEnabled == null || position >= mMenuEnabled.length || mMenuEnabled[position];
    }

    public CUEMenuItem[] getCustomMenu() {
        // Unlike getInstructions and getFaqs, this returns null when the data has no custom menu.
        return mCustomMenu;
    }

    public String getDemoApiKey() {
        return mDemoApiKey;
    }

    public String getDemoTrackUrl() {
        return mDemoTrackUrl;
    }

    public String getDemoTriggerLightShow() {
        return mDemoTriggerLightShow;
    }

    public CUEInstruction[] getInstructions() {
        // Returns the stored array itself when present, so changes to it show in this object;
        // otherwise it returns a new empty array, never null.
        return mInstructions != null ? mInstructions : new CUEInstruction[0];
    }

    public CUEFaq[] getFaqs() {
        // Same rule as getInstructions: the stored array, or a new empty one.
        return mFaqs != null ? mFaqs : new CUEFaq[0];
    }

    public String getEmail() {
        return mEmail;
    }

    public boolean isSectionSelectorEnabled() {
        return mSectionSelectorEnabled;
    }

    public String getDirections() {
        return mDirections;
    }

    public boolean getHideCameraUi() {
        return mHideCameraUi;
    }

    public String getShareToVideoboardText() {
        return mShareToVideoboardText;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getSubtitle() {
        return mSubtitle;
    }

    public String getBody() {
        return mBody;
    }

    public String getFomo() {
        return mFomo;
    }

    public String getFomoButton() {
        return mFomoButton;
    }

    public String getFooterLeftTitle() {
        return mFooterLeftTitle;
    }

    public String getFooterCenterTitle() {
        return mFooterCenterTitle;
    }

    public String getFooterRightTitle() {
        return mFooterRightTitle;
    }

    public String getFooterLeftBody() {
        return mFooterLeftBody;
    }

    public String getFooterCenterBody() {
        return mFooterCenterBody;
    }

    public String getFooterRightBody() {
        return mFooterRightBody;
    }

    public String getLinkUrl() {
        return mLinkUrl;
    }

    public boolean getDisableTriviaFlash() {
        return mDisableTriviaFlash;
    }

    /**
     * Required unless the data says otherwise.
     */
    public Boolean getTriviaNameRequired() {
        // The Boolean.TRUE fallback applies only when the field was absent or null; an explicit
        // false from the data is returned as is.
        return mTriviaNameRequired != null ? mTriviaNameRequired : Boolean.TRUE;
    }

    public Boolean getTriviaEmailRequired() {
        // Same fallback as getTriviaNameRequired, so a missing flag makes the email required.
        return mTriviaEmailRequired != null ? mTriviaEmailRequired : Boolean.TRUE;
    }

    public Boolean getTriviaPhoneNumberRequired() {
        // Same fallback again: a missing flag makes the phone number required.
        return mTriviaPhoneNumberRequired != null ? mTriviaPhoneNumberRequired : Boolean.TRUE;
    }

    public String getTriviaHyperLinkText() {
        return mTriviaHyperLinkText;
    }

    /**
     * Milliseconds.
     */
    public long getRankQueryDelayTime() {
        return mRankQueryDelayTime;
    }
}
