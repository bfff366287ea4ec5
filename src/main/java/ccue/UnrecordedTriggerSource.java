package ccue;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.selrodor.live.model.CUEData;

/**
 * Hands on once, with the first data while started, the tone recorded before this source was
 * made, if its service still runs (a show resumed after a restart). Its tones are not recorded
 * again.
 */
public final class UnrecordedTriggerSource implements TriggerSource {
    private final ToneLiveData.TriggerListener mListener;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final String mTrigger;
    private final long mLatency;
    private final long mTimestamp;
    private boolean mStarted;
    private boolean mDone;

    public UnrecordedTriggerSource(Context context, ToneLiveData.TriggerListener listener) {
        mListener = listener;
        ToneStore store = new ToneStore(context);
        mTrigger = store.getTrigger();
        mLatency = store.getLatency();
        mTimestamp = store.getTimestamp();
    }

    /**
     * Hands on after the data is applied, since sources see the data before the maps are rebuilt.
     */
    @Override
    public void onData(CUEData data) {
        if (!mStarted || mDone) {
            return;
        }
        mDone = true;
        if (mTrigger != null && ToneStore.isRunning(data, mTrigger, mLatency, mTimestamp)) {
            mHandler.post(() -> mListener.onTriggerHeard(0, mTrigger,
                    mLatency + System.currentTimeMillis() - mTimestamp, this));
        }
    }

    @Override
    public void start() {
        mStarted = true;
    }

    @Override
    public void stop() {
        mStarted = false;
        mHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public String sourceName() {
        return "unrecorded";
    }
}
