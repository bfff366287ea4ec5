package ccue;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.selrodor.live.model.CUEData;
import com.selrodor.live.model.CueMqttPayload;

import java.util.ArrayList;
import java.util.List;

/**
 * Triggers handed in from outside the microphone (CUEActivity's EXTRA_CUE_TRIGGER): a plain
 * trigger, handed on at once, or a {@link CueMqttPayload}'s JSON, handed on at its date plus its
 * delay (late ones at once, with the lateness as latency). Kept until a started source has data.
 */
public final class ExternalTriggerSource implements TriggerSource {
    private static final List<CueMqttPayload> sPending = new ArrayList<>();
    private static ExternalTriggerSource sStarted;

    private final ToneLiveData.TriggerListener mListener;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private boolean mHasData;

    public ExternalTriggerSource(Context context, ToneLiveData.TriggerListener listener) {
        mListener = listener;
    }

    /**
     * Main thread only. Null or empty does nothing; JSON that is no payload is ignored.
     */
    public static void handOn(String trigger) {
        if (TextUtils.isEmpty(trigger)) {
            return;
        }
        CueMqttPayload payload;
        if (trigger.trim().startsWith("{")) {
            try {
                payload = new Gson().fromJson(trigger, CueMqttPayload.class);
            } catch (JsonParseException e) {
                AppLogger.INSTANCE.error("ExternalTriggerSource", "Fail to read " + trigger, e);
                return;
            }
            if (payload == null || payload.getTrigger() == null) {
                return;
            }
        } else {
            payload = new CueMqttPayload(System.currentTimeMillis(), 0, trigger);
        }
        sPending.add(payload);
        if (sStarted != null && sStarted.mHasData) {
            sStarted.schedulePending();
        }
    }

    private void schedulePending() {
        for (CueMqttPayload payload : sPending) {
            schedule(payload);
        }
        sPending.clear();
    }

    private void schedule(CueMqttPayload payload) {
        long wait = payload.getTimestamp() + payload.getDelay() - System.currentTimeMillis();
        Runnable emit = () -> mListener.onTriggerHeard(0, payload.getTrigger(), Math.max(0L, -wait), this);
        if (wait > 0) {
            mHandler.postDelayed(emit, wait);
        } else {
            emit.run();
        }
    }

    /**
     * Pending triggers are handed on after the data is applied, since sources see it first.
     */
    @Override
    public void onData(CUEData data) {
        mHasData = true;
        if (sStarted == this) {
            mHandler.post(this::schedulePending);
        }
    }

    @Override
    public void start() {
        sStarted = this;
        if (mHasData) {
            schedulePending();
        }
    }

    @Override
    public void stop() {
        if (sStarted == this) {
            sStarted = null;
        }
        mHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public String sourceName() {
        return "external";
    }
}
