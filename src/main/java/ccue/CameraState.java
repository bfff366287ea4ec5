package ccue;

import com.selrodor.live.BuildConfig;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Test-run switches: no camera, no looping animations, idling resource. All follow BuildConfig.IS_TESTING.
 */
public final class CameraState {
    public static final AtomicBoolean enabled = BuildConfig.IS_TESTING;
    public static final AtomicBoolean disabled = BuildConfig.IS_TESTING;
    public static final AtomicBoolean idlingEnabled = BuildConfig.IS_TESTING;
}
