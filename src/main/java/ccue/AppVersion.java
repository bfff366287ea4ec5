package ccue;

public final class AppVersion {
    public static final AppVersion INSTANCE = new AppVersion();

    /**
     * Returns a new VersionInfo with the fixed components 1, 9, 0 on every call.
     */
    public static final VersionInfo createVersion() {
        return new VersionInfo(1, 9, 0);
    }

}
