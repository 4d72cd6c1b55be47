/*
 * Exception type for camera errors, carrying either a message or a wrapped cause on to
 * WSException.
 */
package by.elmera.sdk.ixvivel.ui.camera;

import by.elmera.ixvivel.sdk.utils.WSException;

public class WSCameraException extends WSException {

    public WSCameraException(String message) {
        super(message);
    }

    public WSCameraException(Throwable cause) {
        super(cause);
    }
}
