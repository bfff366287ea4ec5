/*
 * Creates the engine as a DefaultCueEngine built from the context, the settings and the frame
 * provider factory.
 */
package ccue;

import android.content.Context;

public abstract class CueFactory {
    public static CueEngine create(Context context, CueSettings settings, FrameProviderFactory frameProviderFactory, CueAnalyticsLogger cueAnalyticsLogger) {
        return new DefaultCueEngine(context, settings, frameProviderFactory);
    }
}
