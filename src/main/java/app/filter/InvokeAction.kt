/*
 * Wraps a lambda in a class instance, and each invoke runs it once.
 */
package app.filter

class InvokeAction(private val block: () -> Unit) : () -> Unit {

    override fun invoke() {
        block()
    }

}
