/*
 * Abstract BaseTask subtype that adds no members of its own.
 */
package ccue;

public abstract class CueTaskBase extends BaseTask {}
