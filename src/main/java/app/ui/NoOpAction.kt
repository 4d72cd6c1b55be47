/*
 * Shared function object whose invoke does nothing, for use as an empty callback.
 */
package app.ui

object NoOpAction : () -> Unit {
    override fun invoke() {
    }
}
