/*
 * WSException subtype constructed only from a message.
 */
package by.elmera.ixvivel.sdk.utils;

public class WSGLException extends WSException {

    public WSGLException(String message) {
        super(message);
    }

}
