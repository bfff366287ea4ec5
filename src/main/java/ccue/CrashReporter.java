package ccue;

/**
 * Stand-in crash reporter (no crash reporting service can be had here): installs the given
 * handler for uncaught exceptions.
 */
public final class CrashReporter {
    public static final CrashReporter INSTANCE = new CrashReporter();

    public final void setHandler(CrashHandler handler) {
        handler.previous = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(handler);
    }
}
