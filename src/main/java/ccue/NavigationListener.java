package ccue;

/**
 * What the activity hosting the CUE screens hears from them.
 */
public interface NavigationListener extends NavigationHost, InstructionsListener {
}
