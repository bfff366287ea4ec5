/*
 * Lazily creates one shared instance holding a cached thread pool for background work and a
 * single-thread executor for disk I/O, so disk tasks run one at a time in the order they were
 * submitted.
 */
package ccue;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * Process-wide executors: one for background work, a single thread for disk I/O.
 */
public final class AppExecutors {
    private static AppExecutors sInstance;
    private final Executor mBackground = Executors.newCachedThreadPool();
    private final Executor mDiskIO = Executors.newSingleThreadExecutor();

    /**
     * Synchronized so that concurrent first calls create only one instance; getInstance goes
     * through here as well.
     */
    public static synchronized AppExecutors init() {
        if (sInstance == null) {
            sInstance = new AppExecutors();
        }
        return sInstance;
    }

    public static AppExecutors getInstance() {
        return init();
    }

    public Executor getBackgroundExecutor() {
        return mBackground;
    }

    public Executor diskIO() {
        return mDiskIO;
    }
}
