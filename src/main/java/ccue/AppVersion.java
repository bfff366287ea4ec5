package ccue;

import kotlin.KotlinVersion;

public final class AppVersion {
    public static final AppVersion INSTANCE = new AppVersion();

    /**
     * Returns a new KotlinVersion with the fixed components 1, 9, 0 on every call.
     */
    public static final KotlinVersion createVersion() {
        return new KotlinVersion(1, 9, 0);
    }

}
