/*
 * WSException subtype whose message is always null; only subclasses or this package can construct
 * it.
 */
package by.elmera.sdk.ixvivel.ui.errors;

import by.elmera.ixvivel.sdk.utils.WSException;

public class UiException extends WSException {

    protected UiException() {
        // The cast selects the String constructor, because a bare null would match both the String
        // and Throwable overloads.
        super((String) null);
    }
}
