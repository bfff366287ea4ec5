/*
 * Unchecked exception that only carries a message, which it hands to RuntimeException.
 */
package ccue;

public final class AppRuntimeException extends RuntimeException {
    public AppRuntimeException(String message) {
        super(message);
    }
}
