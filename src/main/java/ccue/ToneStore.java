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
 * The last tone recorded, kept across restarts until the data no longer runs it.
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
     * Forgets the recorded tone when no service of the data has its trigger, or its time is over.
     */
    public void update(CUEData data) {
        String trigger = getTrigger();
        if (trigger == null) {
            return;
        }
        CUEServices services = data.getServices();
        List<CUETriggerable> all = new ArrayList<>();
        all.addAll(services.getLightShows());
        all.addAll(services.getSelfieCams());
        all.addAll(services.getTriviaGames());
        all.addAll(services.getUpns());
        for (CUETriggerable service : all) {
            CUETone tone = CUETone.fromTrigger(service, trigger, mPrefs.getLong(KEY_LATENCY, 0L),
                    mPrefs.getLong(KEY_TIMESTAMP, 0L));
            if (ToneTriggerUtils.findTrigger(service, trigger) != null
                    && !ToneTriggerUtils.INSTANCE.isToneExpired(service, tone)) {
                return;
            }
        }
        mPrefs.edit().clear().apply();
    }

    /**
     * The recorded trigger, or null.
     */
    public String getTrigger() {
        return mPrefs.getString(KEY_TRIGGER, null);
    }

    /**
     * Latency of the recorded trigger at the given time: its detection latency plus the time since.
     */
    public long getLatencyAt(long now) {
        return mPrefs.getLong(KEY_LATENCY, 0L) + now - mPrefs.getLong(KEY_TIMESTAMP, now);
    }
}
