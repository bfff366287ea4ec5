/*
 * Value source that is also Named and Valued, handing out its T through get.
 */
package ccue;

public interface ValueSupplier<T> extends Named, Valued<T> {
    T get();
}
