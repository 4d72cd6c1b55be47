/*
 * A click handler that asks toggle to flip one filter's captured enabled state.
 */
package app.filter

import app.network.Filter

class ToggleCallback(
    private val toggle: (Boolean, Filter) -> Unit,
    private val enabled: Boolean,
    private val item: Filter
) : () -> Unit {
    override fun invoke() {
        toggle(!enabled, item)
    }
}
