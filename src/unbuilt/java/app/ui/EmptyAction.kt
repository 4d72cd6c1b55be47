/*
 * Does nothing when invoked and serves as a no-op callback.
 */
package app.ui

object EmptyAction : () -> Unit {
    override fun invoke() {}
}
