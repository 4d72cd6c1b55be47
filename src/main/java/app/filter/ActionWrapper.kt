/*
 * Wraps a no-argument callback and runs it each time the wrapper is invoked.
 */
package app.filter

class ActionWrapper(private val action: kotlin.jvm.functions.Function0<kotlin.Unit>): kotlin.jvm.functions.Function0<kotlin.Unit> {
    override fun invoke() {
        action()
    }
}
