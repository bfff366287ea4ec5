/*
 * Declares an empty abstract base type with no members or behavior.
 */
package ccue;

public abstract class AbstractHelper {}
