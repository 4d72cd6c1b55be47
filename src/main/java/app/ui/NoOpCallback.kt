/*
 * Singleton lambda with an empty body, passed wherever a callback is required.
 */
package app.ui

object NoOpCallback : () -> Unit {
    override fun invoke() {
    }
}
