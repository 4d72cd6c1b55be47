package app.ui

import androidx.compose.runtime.Composable
import app.ui2.themedSurface
import by.elmera.network.Sneaker

@Composable
fun SneakerScreenContent(
  onTryOn: () -> Unit,
  index: Int,
  sneaker: Sneaker,
  inCart: Boolean,
  onClose: () -> Unit,
  onBack: () -> Unit
) = themedSurface {
  // Wraps the screen in themedSurface and passes every argument through in the same order.
  SneakerScreenLambda(
    onTryOn, index, sneaker, inCart, onClose, onBack
  )
}
