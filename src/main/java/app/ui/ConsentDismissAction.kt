/*
 * Dismiss action that pushes a fresh CatalogTryOn screen onto the Router rather than popping.
 */
package app.ui

import app.navigation.Router

class ConsentDismissAction(private val presenter: Router) : Function0<Unit> {
    override operator fun invoke() = presenter.push(Screen.CatalogTryOn())
}
