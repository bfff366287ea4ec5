/*
 * Immutable record of one cue tone: an id, the tone string, a type, a timestamp, a detection
 * latency and a forced flag. The constructors are private, so the static factories decide the id.
 * demo uses 0, live uses -1, empty uses -2 and ignore uses -3; fromTrigger takes the trigger's
 * service id, and fromLightShow takes the light show id. demo and fromTrigger take the caller's
 * timestamp, while the other factories stamp the current time. The class is Parcelable, writing
 * and reading fields in one fixed order, and maps to JSON through its serialized names.
 */
package com.selrodor.live.model;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Keep;

import com.google.gson.annotations.SerializedName;
import com.selrodor.live.CUEFragmentManager;

@Keep
public class CUETone implements Parcelable {

    @Keep public static final int DEMO_ID = 0;
    /**
     * Sentinel ids count down from DEMO_ID: LIVE is -1, UNKNOWN is -2 and IGNORE is -3.
     */
    @Keep public static final int LIVE_ID = DEMO_ID - 1;
    @Keep public static final int UNKNOWN_ID = DEMO_ID - 2;
    @Keep public static final int IGNORE_ID = DEMO_ID - 3;
    @Keep public static final String EMPTY_TONE = "";
    @Keep private static final int MIN_ID = IGNORE_ID;

    @SerializedName("id")
    private final int mId;
    @SerializedName("tone")
    private final String mTone;
    @SerializedName("type")
    private final int mType;
    @SerializedName("timestamp")
    private final long mTimestamp;
    @SerializedName("detectionLatency")
    private final long mDetectionLatency;
    @SerializedName("forced")
    private final boolean mForced;

    private CUETone(int id, String tone, int type, long timestamp, long detectionLatency, boolean forced) {
        mId = id;
        mTone = tone;
        mType = type;
        mTimestamp = timestamp;
        mDetectionLatency = detectionLatency;
        mForced = forced;
    }

    /**
     * Reads must follow the exact order used in writeToParcel. forced comes back true only when
     * the stored int is 1.
     */
    private CUETone(Parcel in) {
        mId = in.readInt();
        mTone = in.readString();
        mType = in.readInt();
        mTimestamp = in.readLong();
        mDetectionLatency = in.readLong();
        mForced = in.readInt() == 1;
    }

    /**
     * Uses the caller's timestamp and latency; because the id is DEMO_ID, isDemo returns true.
     */
    public static CUETone demo(CUETriggerable trigger, String tone, long detectionLatency, long timestamp) {
        return new CUETone(DEMO_ID, tone, trigger.getType(), timestamp, detectionLatency, false);
    }

    public static CUETone empty(String tone) {
        // Type and latency are both 0 here, because no trigger is involved.
        return new CUETone(UNKNOWN_ID, tone, 0, System.currentTimeMillis(), 0, false);
    }

    /**
     * The APN id is stored in the tone slot. This is the only factory that sets forced to true,
     * and latency is 0.
     */
    public static CUETone fromLightShow(int lightShowId, String apnId, int triggerType) {
        return new CUETone(lightShowId, apnId, triggerType, System.currentTimeMillis(), 0, true);
    }

    public static CUETone fromTrigger(CUETriggerable trigger, String tone, long detectionLatency, long timestamp) {
        return new CUETone(trigger.getService().getId(), tone, trigger.getType(), timestamp, detectionLatency, false);
    }

    public static CUETone ignore(CUETriggerable trigger, String tone) {
        return new CUETone(IGNORE_ID, tone, trigger.getType(), System.currentTimeMillis(), 0, false);
    }

    public static CUETone live(String tone) {
        return new CUETone(LIVE_ID, tone, CUEFragmentManager.TYPE_LIVE, System.currentTimeMillis(), 0, false);
    }

    @Override
    public String toString() {
        // The forced flag is left out of this text.
        return "CUETone{" +
                "id=" + mId +
                ", tone='" + mTone + '\'' +
                ", type=" + mType +
                ", timestamp=" + mTimestamp +
                ", detectionLatency=" + mDetectionLatency +
                '}';
    }

    public static final Creator<CUETone> CREATOR = new Creator<CUETone>() {
        @Override
        public CUETone createFromParcel(Parcel in) {
            return new CUETone(in);
        }

        @Override
        public CUETone[] newArray(int size) {
            return new CUETone[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // The field order here has to match the Parcel constructor, or every later field would
        // read the wrong bytes.
        parcel.writeInt(mId);
        parcel.writeString(mTone);
        parcel.writeInt(mType);
        parcel.writeLong(mTimestamp);
        parcel.writeLong(mDetectionLatency);
        parcel.writeInt(mForced ? 1 : 0);
    }

    @Keep
    public long getDetectionLatency() {
        return mDetectionLatency;
    }

    @Keep
    public int getId() {
        return mId;
    }

    @Keep
    public long getTimestamp() {
        return mTimestamp;
    }

    @Keep
    public String getTrigger() {
        return mTone;
    }

    @Keep
    public int getType() {
        return mType;
    }

    public boolean isDemo() {
        // True for any tone whose id is 0, including one built by fromTrigger or fromLightShow
        // with an id of 0.
        return mId == DEMO_ID;
    }

    @Keep
    public boolean isForced() {
        return mForced;
    }

}
