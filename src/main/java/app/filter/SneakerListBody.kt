/*
 * Lays out the sneaker grid on a grey background and draws the white toolbar from showButtons over
 * it, pushing the grid down by the toolbar's height.
 */
package app.filter

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.unit.dp
import by.elmera.apps.ixvivel.R
import by.elmera.network.Sneaker

@Composable
fun SneakerListBody(
    enabled: Boolean,
    onFiltersClick: () -> Unit,
    onBack: () -> Unit,
    sneakers: List<Sneaker>,
    onSneakerClick: (Sneaker) -> Unit
) {
    Box(modifier = Modifier.background(colorResource(R.color.grey_back))) {
        // List state is remembered here, so scroll position survives recomposition of this body.
        val listState = rememberLazyListState()
        Column {
            // Leaves room for the toolbar drawn over the list
            Spacer(modifier = Modifier.height(56.dp))
            SneakerGrid(
                sneakers = sneakers,
                state = listState,
                onClick = remember(onSneakerClick) { { sneaker: Sneaker -> onSneakerClick(sneaker) } }
            )
        }
        // Declared after the column inside the Box, so the toolbar is drawn on top of the list.
        showButtons(enabled, onFiltersClick, onBack)
    }
}
