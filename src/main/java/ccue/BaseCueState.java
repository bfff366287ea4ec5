/*
 * Empty abstract base for cue state types, declaring no fields or methods.
 */
package ccue;

public abstract class BaseCueState {
}
