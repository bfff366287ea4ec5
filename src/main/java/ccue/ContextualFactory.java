/*
 * Provider whose get builds a new ContextualService on each call, pairing the context from
 * contextProvider with a value fetched from valueProvider.
 */
package ccue;

public final class ContextualFactory implements InstanceProvider {
    public final InstanceProvider contextProvider;
    public final InstanceProvider valueProvider;

    public ContextualFactory(InstanceProvider contextProvider, InstanceProvider valueProvider) {
        this.contextProvider = contextProvider;
        this.valueProvider = valueProvider;
    }

    @Override
    public final Object get() {
        // The casts require contextProvider to be a ContextInstanceProvider and valueProvider to
        // yield a ServiceDependency; otherwise they throw.
        return new ContextualService(((ContextInstanceProvider) this.contextProvider).getContext(), (ServiceDependency) this.valueProvider.get());
    }
}
