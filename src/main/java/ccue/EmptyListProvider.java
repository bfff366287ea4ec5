/*
 * Singleton supplier whose get returns the value from ListValueSource.listValue on every call.
 */
package ccue;

import java.util.List;

public final class EmptyListProvider implements ValueSupplier
{
	
	public static final EmptyListProvider instance = new EmptyListProvider();
	
	@Override
	public final Object get()
	{
		List registered = SupplierRegistry.entries;
		return ListValueSource.listValue();
	}
}
