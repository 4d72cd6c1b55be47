/*
 * Sets the view model's policyGate flag to true when invoked.
 */
package app.ui

class RequestPermissionAction(private val viewModel: ShowViewModel) : () -> Unit {
    override fun invoke() {
        viewModel.policyGate.value = true
    }
}
