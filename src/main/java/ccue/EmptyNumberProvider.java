/*
 * Singleton supplier whose get returns NumberValueSource.numberValue each time a value is asked
 * for.
 */
package ccue;

import java.util.List;

public final class EmptyNumberProvider implements ValueSupplier
{
	
	public static final EmptyNumberProvider instance = new EmptyNumberProvider();
	
	@Override
	public final Object get()
	{
		List registered = SupplierRegistry.entries;
		return NumberValueSource.numberValue();
	}
}
