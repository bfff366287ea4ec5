/*
 * Empty abstract base for cue event types, declaring no fields or methods.
 */
package ccue;

public abstract class BaseCueEvent {
}
