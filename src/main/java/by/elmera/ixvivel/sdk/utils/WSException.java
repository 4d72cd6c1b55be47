/*
 * Checked exception carrying either a message or a wrapped cause.
 */
package by.elmera.ixvivel.sdk.utils;

public class WSException extends Exception {

    public WSException(String message) {
        super(message);
    }

    public WSException(Throwable cause) {
        super(cause);
    }
}
