/*
 * Abstract base class declaring no fields or methods of its own.
 */
package ccue;

public abstract class CueBaseHolder {}
