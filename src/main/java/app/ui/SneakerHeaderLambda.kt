/*
 * Composable function object that draws SneakerDetails for the one sneaker it holds.
 */
package app.ui

import androidx.compose.runtime.Composable
import by.elmera.network.Sneaker

class SneakerHeaderLambda(
    private val sneaker: Sneaker,
) {
    
    @Composable
    operator fun invoke(
    ) {
        SneakerDetails(sneaker)
    }
}
