/*
 * A zero-argument action that does nothing, usable as a default callback.
 */
package app.navigation

@Suppress("unused")
object NoOpAction : () -> Unit {

    @Suppress("EmptyMethod")
    override fun invoke() = Unit
}
