/*
 * Wraps the sneaker screen in themedSurface, building a SneakerScreenLambda from all six
 * parameters and invoking it as the surface content.
 */
package app.ui

import androidx.compose.runtime.Composable
import app.ui2.themedSurface
import by.elmera.network.Sneaker

@Composable
fun SneakerScreenContent(
  onClose: () -> Unit,
  index: Int,
  sneaker: Sneaker,
  showTryOn: Boolean,
  onTryOn: () -> Unit,
  onBuy: () -> Unit
) = themedSurface {
  with(SneakerScreenLambda(
    onClose, index, sneaker, showTryOn, onTryOn, onBuy
  )) { invoke() }
}
