/*
 * Builds the service component; setModule must be called first, because build checks that the
 * module is set before passing it to ServiceComponentImpl.
 */
package ccue;

public final class ProviderBuilder {
    public ContextModule module;

    public final ServiceComponent build() {
        BuilderChecks.checkBuilderRequirement(this.module, ContextModule.class);
        return new ServiceComponentImpl(this.module, null);
    }

    public final ProviderBuilder setModule(ContextModule module) {
        this.module = module;
        return this;
    }

    public ProviderBuilder(SyntheticAccessMarker marker) {
    }
}
