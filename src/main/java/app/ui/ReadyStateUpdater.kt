/*
 * True requests capture and disables show; false does the reverse.
 */
package app.ui

class ReadyStateUpdater(private val model: ShowViewModel) : (Boolean) -> Unit {
    override fun invoke(input: Boolean) {
        model.captureRequested.value = input
        model.showEnabled.value = !input
    }
}
