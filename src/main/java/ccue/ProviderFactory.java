/*
 * Builds a ServiceBundle from four ObjectProviders, calling each once per provide, in order from
 * first to fourth. The results are cast to the context, store, scheduler and monitor types, so a
 * provider returning another type throws ClassCastException.
 */
package ccue;

public final class ProviderFactory implements ObjectProvider {
    public final ObjectProvider first;
    public final ObjectProvider second;
    public final ObjectProvider third;
    public final ObjectProvider fourth;

    public ProviderFactory(ObjectProvider first, ObjectProvider second, ObjectProvider third, ObjectProvider fourth) {
        this.first = first;
        this.second = second;
        this.third = third;
        this.fourth = fourth;
    }

    @Override
    public final Object provide() {
        Object context = this.first.provide();
        Object store = this.second.provide();
        Object scheduler = this.third.provide();
        // The monitor is cast here, before the other three casts, so a wrong monitor type fails
        // first.
        BundleMonitor monitor = (BundleMonitor) this.fourth.provide();
        return new ServiceBundle(
                (BundleContext) context,
                (BundleStore) store,
                (BundleScheduler) scheduler,
                monitor
        );
    }
}
