package ccue;

/**
 * Stand-in crash handler (no crash reporting service can be had here): logs an uncaught
 * exception, then hands it to the handler that was installed before.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
    public Thread.UncaughtExceptionHandler previous;

    @Override
    public void uncaughtException(Thread thread, Throwable e) {
        AppLogger.INSTANCE.error("CUECrash", "Uncaught exception in " + thread.getName(), e);
        if (previous != null) {
            previous.uncaughtException(thread, e);
        }
    }
}
