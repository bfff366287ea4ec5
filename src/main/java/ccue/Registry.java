package ccue;

/**
 * Holds the currently active {@link Services} implementation.
 */
public abstract class Registry {

    /**
     * Implementation that is active until another one is assigned.
     */
    public static final Services defaultServices = new NullServices(null);

    /**
     * Active service implementation.
     * Marked volatile to guarantee visibility across threads.
     */
    public static volatile Services services = defaultServices;

    /**
     * Returns the currently active service implementation.
     *
     * @return the active {@link Services} instance
     */
    public static Services getServices() {
        // Reads the volatile field, so a Services assigned on another thread is seen here; until
        // then this returns defaultServices.
        return services;
    }
}
