/*
 * Declares an empty abstract class with no fields or methods.
 */
package ccue;

public abstract class ViewBase {
}
