package ccue;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.selrodor.live.model.CUEData;

/**
 * Hands on once, when the first data arrives while started, the tone recorded before (for a show
 * still running after a restart). Its tones are not recorded again.
 */
public final class UnrecordedTriggerSource implements TriggerSource {
    private final ToneLiveData.TriggerListener mListener;
    private final ToneStore mStore;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private boolean mStarted;
    private boolean mDone;

    public UnrecordedTriggerSource(Context context, ToneLiveData.TriggerListener listener) {
        mListener = listener;
        mStore = new ToneStore(context);
    }

    /**
     * Runs after the data is applied, since sources see the data before the maps are rebuilt.
     */
    @Override
    public void onData(CUEData data) {
        if (!mStarted || mDone) {
            return;
        }
        mDone = true;
        mHandler.post(() -> {
            String trigger = mStore.getTrigger();
            if (mStarted && trigger != null) {
                mListener.onTriggerHeard(0, trigger, mStore.getLatencyAt(System.currentTimeMillis()), this);
            }
        });
    }

    @Override
    public void start() {
        mStarted = true;
    }

    @Override
    public void stop() {
        mStarted = false;
    }

    @Override
    public String sourceName() {
        return "unrecorded";
    }
}
