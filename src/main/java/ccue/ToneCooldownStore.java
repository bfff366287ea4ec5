package ccue;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Last time each trigger fired, kept so that repeats within a cooldown are dropped.
 */
public final class ToneCooldownStore {
    private final SharedPreferences mPrefs;

    public ToneCooldownStore(Context context) {
        mPrefs = context.getSharedPreferences("cue_tone_cooldowns", Context.MODE_PRIVATE);
    }

    /**
     * 0 when the trigger never fired.
     */
    public long lastTriggerTime(String trigger) {
        return mPrefs.getLong(trigger, 0L);
    }

    public void saveTriggerTime(String trigger, long time) {
        mPrefs.edit().putLong(trigger, time).apply();
    }

    public void clear() {
        mPrefs.edit().clear().apply();
    }

    /**
     * A trigger as it arrived: mode, trigger, detection latency and arrival time, in ms.
     */
    public record TriggerEvent(int mode, String tone, long latency, long timestamp) {
    }
}
