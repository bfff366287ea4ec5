/*
 * Singleton ValueSupplier whose get returns the result of ProviderFactoriesB.value on each call.
 */
package ccue;

import java.util.List;

public final class DefaultProviderB implements ValueSupplier {
    public static final DefaultProviderB INSTANCE = new DefaultProviderB();

    @Override
    public final Object get() {
        List defaults = ProviderDefaults.VALUES;
        return ProviderFactoriesB.value();
    }
}
