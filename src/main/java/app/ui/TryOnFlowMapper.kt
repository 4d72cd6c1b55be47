package app.ui

import app.navigation.Screen
import kotlinx.coroutines.flow.FlowCollector

internal class TryOnFlowMapper(
  private val downstream: FlowCollector<Boolean>
) : FlowCollector<Screen?> {
  // Maps each screen to whether it is the sneaker screen.
  override suspend fun emit(value: Screen?) {
    // Sends one Boolean downstream for every screen, repeats included.
    downstream.emit(value is app.ui.Screen.TryOn)
  }
}
