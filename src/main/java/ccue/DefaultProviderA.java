/*
 * Singleton ValueSupplier whose get returns the result of ProviderFactoriesA.value on each call.
 */
package ccue;

import java.util.List;

public final class DefaultProviderA implements ValueSupplier {
    public static final DefaultProviderA INSTANCE = new DefaultProviderA();

    @Override
    public final Object get() {
        List defaults = ProviderDefaults.VALUES;
        return ProviderFactoriesA.value();
    }
}
