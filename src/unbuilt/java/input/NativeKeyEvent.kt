/*
 * Wraps an Android KeyEvent so that equality, hashing and text all follow the wrapped event.
 */
package input

import android.view.KeyEvent

class NativeKeyEvent(val nativeKeyEvent: KeyEvent) {

    /**
     * An instance equals only another wrapper whose KeyEvent is equal, which keeps it consistent
     * with hashCode.
     */
    override fun equals(other: Any?): Boolean =
        other is NativeKeyEvent && nativeKeyEvent == other.nativeKeyEvent

    override fun hashCode(): Int = nativeKeyEvent.hashCode()

    override fun toString(): String = "KeyEvent(nativeKeyEvent=$nativeKeyEvent)"
}
