/*
 * Back action that pops the current screen from the given Router when invoked.
 */
package app.ui

import app.navigation.Router

class ConsentBackAction(private val presenter: Router) : Function0<Unit> {
    override fun invoke() {
        presenter.pop()
    }
}
