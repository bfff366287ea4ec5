/*
 * Feeds triggers heard by the microphone into ToneLiveData. start and stop add and remove this
 * object as a listener on the CUEEngine singleton. Each JSON trigger from the engine is parsed,
 * then posted to the main thread, where the listener receives the mode, raw indices and latency
 * along with this source. onData ignores the loaded data.
 */
package ccue;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.selrodor.engine.CUEEngine;
import com.selrodor.engine.CUETrigger;
import com.selrodor.live.model.CUEData;

/**
 * Triggers heard by the microphone: the engine's JSON, parsed and handed on on the main thread.
 */
public final class ToneTriggerSource implements TriggerSource, CUEEngine.TriggerListener {
    private final ToneLiveData.TriggerListener mListener;
    /**
     * Bound to the main looper, so the listener runs on the UI thread whichever thread onTrigger
     * is called on.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    public ToneTriggerSource(Context context, ToneLiveData.TriggerListener listener) {
        mListener = listener;
    }

    @Override
    public void onData(CUEData data) {
    }

    @Override
    public void start() {
        CUEEngine.getInstance().addTriggerListener(this);
    }

    @Override
    public void stop() {
        CUEEngine.getInstance().removeTriggerListener(this);
    }

    @Override
    public String sourceName() {
        return "tone";
    }

    @Override
    public void onTrigger(String json) {
        final CUETrigger trigger;
        try {
            trigger = CUETrigger.parse(json);
        } catch (IllegalArgumentException e) {
            AppLogger.INSTANCE.error("ToneTriggerSource", "Fail to parse " + json, e);
            return;
        }
        // The latency is cast to the long the listener takes, and this source is passed so the
        // listener can tell where the trigger came from.
        mHandler.post(() -> mListener.onTriggerHeard(trigger.getMode(), trigger.getRawIndices(),
                (long) trigger.getLatency(), this));
    }
}
