package ccue;

import android.app.Application;
import android.content.Context;

import java.util.Collections;

/**
 * Stand-in for the app's analytics and error reporting (the real service can't be had here):
 * events and errors go to the listener given to initialize, which logs them.
 */
public final class Analytics {
    private static AnalyticsListener sListener;

    public static void initialize(Application application, AnalyticsListener listener) {
        sListener = listener;
    }

    public static void logEvent(Context context, AnalyticsEvent event) {
        if (sListener != null) {
            sListener.onEvent(event);
        }
    }

    public static void logEvent(Context context, String message) {
        logEvent(context, new AnalyticsEvent(message, Collections.emptyMap()));
    }

    public static void reportError(Context context, String message) {
        reportException(context, message, null);
    }

    public static void reportException(Context context, String message, Throwable t) {
        if (sListener != null) {
            sListener.onError(message, t);
        }
    }
}
