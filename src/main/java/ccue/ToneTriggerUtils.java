/*
 * Static helpers that match detected tones against the trigger array of a triggerable's service
 * and compute trigger timing. Each lookup scans that array in order and compares symbols with
 * equals. It falls back to false, null or 0 when the array is null or nothing matches.
 * isToneExpired adds getTriggerTime to the time since the tone's timestamp. The other helpers read
 * the device's Android ID and compare an API key with a constant.
 */
package ccue;

import kotlin.jvm.internal.Intrinsics;
import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;

import com.selrodor.live.model.CUEService;
import com.selrodor.live.model.CUETone;
import com.selrodor.live.model.CUETrigger;
import com.selrodor.live.model.CUETriggerable;

import java.util.Iterator;
import java.util.List;

public final class ToneTriggerUtils {
    /**
     * Shared instance, because isToneExpired is the only non-static method.
     */
    public static final ToneTriggerUtils INSTANCE = new ToneTriggerUtils();
    public static final String expectedApiKey = "YOUR_CUE_API_KEY";

    public static boolean matchesTone(CUETriggerable triggerable, CUETone tone) {
        Intrinsics.checkNotNullParameter(triggerable, "triggerable");
        Intrinsics.checkNotNullParameter(tone, "tone");
        String trigger = tone.getTrigger();
        // This throws if getTrigger returns null, so only an empty string reaches the id fallback
        // below.
        Intrinsics.checkNotNullExpressionValue(trigger, "getTrigger(...)");
        CUEService service = triggerable.getService();
        if (TextUtils.isEmpty(trigger)) {
            // With no trigger symbol, a tone matches only when its id equals the service's id.
            return service.getId() == tone.getId();
        }
        CUETrigger[] triggers = service.getTriggers();
        if (triggers == null) {
            return false;
        }
        int length = triggers.length;
        for (int i = 0; i < length; i++) {
            // Any equal symbol is enough; duplicate symbols make no difference to the result.
            if (Intrinsics.areEqual(triggers[i].getSymbol(), trigger)) {
                return true;
            }
        }
        return false;
    }

    public final boolean isToneExpired(CUETriggerable triggerable, CUETone cueTone) {
        Intrinsics.checkNotNullParameter(triggerable, "triggerable");
        Intrinsics.checkNotNullParameter(cueTone, "cueTone");
        long length = triggerable.getLength();
        long elapsed = System.currentTimeMillis() - cueTone.getTimestamp();
        // The tone counts as expired once offset plus latency plus time since detection exceeds
        // the length. For example, offset 1000, latency 200 and elapsed 500 ms against length 1500
        // give 1700 > 1500, so it is expired. An unmatched trigger contributes 0 and drops the
        // latency, but elapsed time still counts.
        return getTriggerTime(triggerable, cueTone.getTrigger(), cueTone.getDetectionLatency()) + elapsed > length;
    }

    public static final String getAndroidId(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        // Settings.Secure.getString can return null, and the check below then throws instead of
        // passing null on.
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        Intrinsics.checkNotNullExpressionValue(androidId, "getString(...)");
        return androidId;
    }

    public static final CUETrigger findTrigger(CUETriggerable triggerable, String toneId) {
        Intrinsics.checkNotNullParameter(triggerable, "triggerable");
        Intrinsics.checkNotNullParameter(toneId, "toneId");
        CUETrigger[] triggers = triggerable.getService().getTriggers();
        if (triggers == null) {
            return null;
        }
        int length = triggers.length;
        for (int i = 0; i < length; i++) {
            CUETrigger trigger = triggers[i];
            // The first trigger whose symbol equals toneId wins, so later duplicates are never
            // returned.
            if (Intrinsics.areEqual(trigger.getSymbol(), toneId)) {
                return trigger;
            }
        }
        return null;
    }

    public static final long getTriggerTime(CUETriggerable triggerable, String triggerId, long latency) {
        Intrinsics.checkNotNullParameter(triggerable, "triggerable");
        // A null id, a null trigger array or no match all yield 0, and in those cases latency is
        // not added.
        if (triggerId == null) {
            return 0L;
        }
        CUETrigger[] triggers = triggerable.getService().getTriggers();
        if (triggers == null) {
            return 0L;
        }
        int length = triggers.length;
        for (int i = 0; i < length; i++) {
            CUETrigger trigger = triggers[i];
            if (Intrinsics.areEqual(trigger.getSymbol(), triggerId)) {
                // For example, a time offset of 300 with a latency of 50 returns 350.
                return trigger.getTimeOffset() + latency;
            }
        }
        return 0L;
    }

    public static final boolean containsAnyTrigger(CUETriggerable triggerable, List list) {
        String next;
        Intrinsics.checkNotNullParameter(triggerable, "triggerable");
        // A null or empty list returns false before the service is touched.
        if (list == null || list.isEmpty()) {
            return false;
        }
        CUETrigger[] triggers = triggerable.getService().getTriggers();
        if (triggers == null) {
            return false;
        }
        int length = triggers.length;
        for (int i = 0; i < length; i++) {
            CUETrigger trigger = triggers[i];
            // Every trigger is compared against every list entry. A non-String entry throws
            // ClassCastException, while a null entry simply fails to match.
            Iterator it = list.iterator();
            while (it.hasNext()) {
                next = (String) it.next();
                if (Intrinsics.areEqual(trigger.getSymbol(), next)) {
                    return true;
                }
            }
        }
        return false;
    }

    public static final boolean isValidApiKey(String apiKey) {
        Intrinsics.checkNotNullParameter(apiKey, "apiKey");
        // Exact, case-sensitive equality with the constant above.
        return Intrinsics.areEqual(expectedApiKey, apiKey);
    }
}
