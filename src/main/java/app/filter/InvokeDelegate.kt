/*
 * Function0 wrapper that forwards every invocation unchanged to the wrapped callback.
 */
package app.filter

class InvokeDelegate(private val function: Function0<Unit>) : Function0<Unit> {
    override fun invoke() {
        function.invoke()
    }
}
