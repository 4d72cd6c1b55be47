/*
 * Zero-argument action that calls onToggle with the inverse of enabled.
 */
package app.filter

class NegatedToggleAction(
    val onToggle: (Boolean) -> Unit,
    val enabled: Boolean
) : () -> Unit {
    override fun invoke() {
        onToggle(!enabled)
    }
}
