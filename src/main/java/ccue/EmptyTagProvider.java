/*
 * Singleton supplier whose get returns the value from TagValueSource.tagValue on every call.
 */
package ccue;

import java.util.List;

public final class EmptyTagProvider implements ValueSupplier
{
	
	public static final EmptyTagProvider instance = new EmptyTagProvider();
	
	@Override
	public final Object get()
	{
		List registered = SupplierRegistry.entries;
		return TagValueSource.tagValue();
	}
}
