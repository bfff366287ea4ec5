/*
 * ValueSupplier singleton whose provide returns, on each call, whatever DefaultFactory.create()
 * gives.
 */
package ccue;

import java.util.List;

public final class FallbackProvider implements ValueSupplier {
  public static final FallbackProvider INSTANCE = new FallbackProvider();

  @Override
  public final Object provide() {
    List list = DefaultLists.VALUES;
    return DefaultFactory.create();
  }
}
