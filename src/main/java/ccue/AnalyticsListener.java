package ccue;

import android.content.Context;

/**
 * Stand-in receiver of analytics events and error reports: the app's analytics/crash service
 * can't be had here, so it only logs them.
 */
public class AnalyticsListener {
    private static final String TAG = "CUEAnalytics";
    public final Context context;

    public AnalyticsListener(Context context) {
        this.context = context;
    }

    public void onEvent(AnalyticsEvent event) {
        AppLogger.INSTANCE.info(TAG, "event " + event, null);
    }

    public void onError(String message, Throwable t) {
        AppLogger.INSTANCE.error(TAG, message, t);
    }
}
