/*
 * Generic one-method source that hands out a value of type T through get.
 */
package ccue;

public interface Supplier<T> {
    T get();
}
