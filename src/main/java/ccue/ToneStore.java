package ccue;

import android.content.Context;
import android.content.SharedPreferences;

import com.selrodor.live.model.CUEData;
import com.selrodor.live.model.CUEServices;
import com.selrodor.live.model.CUETone;
import com.selrodor.live.model.CUETriggerable;

import java.util.ArrayList;
import java.util.List;

/**
 * The last tone recorded, kept across restarts while its service still runs.
 */
public final class ToneStore {
    private static final String KEY_TRIGGER = "trigger";
    private static final String KEY_TIMESTAMP = "timestamp";
    private static final String KEY_LATENCY = "latency";

    private final SharedPreferences mPrefs;

    public ToneStore(Context context) {
        mPrefs = context.getSharedPreferences("cue_tone_store", Context.MODE_PRIVATE);
    }

    public void record(CUETone tone) {
        mPrefs.edit()
                .putString(KEY_TRIGGER, tone.getTrigger())
                .putLong(KEY_TIMESTAMP, tone.getTimestamp())
                .putLong(KEY_LATENCY, tone.getDetectionLatency())
                .apply();
    }

    /**
     * Forgets the recorded tone once its service no longer runs.
     */
    public void update(CUEData data) {
        String trigger = getTrigger();
        if (trigger != null && !isRunning(data, trigger, getLatency(), getTimestamp())) {
            mPrefs.edit().clear().apply();
        }
    }

    /**
     * The recorded trigger, or null.
     */
    public String getTrigger() {
        return mPrefs.getString(KEY_TRIGGER, null);
    }

    public long getTimestamp() {
        return mPrefs.getLong(KEY_TIMESTAMP, 0L);
    }

    public long getLatency() {
        return mPrefs.getLong(KEY_LATENCY, 0L);
    }

    /**
     * True when a service of the data with a run time has the trigger, and the tone heard with
     * this latency at this time is not over.
     */
    public static boolean isRunning(CUEData data, String trigger, long latency, long timestamp) {
        CUEServices services = data.getServices();
        if (services == null) {
            return false;
        }
        List<CUETriggerable> all = new ArrayList<>(services.getLightShows());
        all.addAll(services.getSelfieCams());
        all.addAll(services.getTriviaGames());
        all.addAll(services.getUpns());
        for (CUETriggerable service : all) {
            if (service.getLength() < Long.MAX_VALUE && ToneTriggerUtils.findTrigger(service, trigger) != null
                    && !ToneTriggerUtils.INSTANCE.isToneExpired(service,
                    CUETone.fromTrigger(service, trigger, latency, timestamp))) {
                return true;
            }
        }
        return false;
    }
}
