/*
 * Compose pieces for choosing catalog brands: a full-screen brand list with a title bar, a back
 * button and a bottom panel for reset and apply, a toggleable brand row, and a plain top bar with
 * a text and a back arrow. None of these composables keep selection state of their own. Toggles,
 * resets and applies are only reported through callbacks, so the caller must pass new
 * selectedItems or selected values for the screen to change.
 */
package app.filter

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material.Icon
import androidx.compose.material.IconButton
import androidx.compose.material.Scaffold
import androidx.compose.material.Text
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material.lightColors
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import androidx.compose.foundation.lazy.items
import androidx.compose.material.TopAppBar
import androidx.compose.material.AppBarDefaults
import androidx.compose.ui.res.stringResource
import app.network.Filter
import app.ui2.themedScaffold
import by.elmera.apps.ixvivel.R
import by.elmera.network.Brand
import by.elmera.network.Sneaker

/**
 * Lists every brand by position under the default light Material palette. The BrandItemContent
 * adapter swaps the argument order, so onBrandToggled receives the new checked state first and the
 * brand second.
 */
@Composable
fun BrandFilterList(
    brands: List<Brand>,
    filterItems: List<Filter>,
    selectedItems: List<Filter>,
    onBrandToggled: (Boolean, Brand) -> Unit,
    onApply: () -> Unit,
    onReset: () -> Unit,
    onClose: () -> Unit
) {
    themedScaffold(colors = lightColors()) {
        Scaffold(
            topBar = {
                TopAppBar(
                    title = { TitleContent(stringResource(R.string.title_brands)) },
                    navigationIcon = { BackButtonContent(onClose) },
                    backgroundColor = Color.White,
                    contentColor = Color.Black
                )
            },
            bottomBar = {
                FilterPanel(AppBarDefaults.BottomAppBarElevation, onReset, onApply)
            },
            content = { padding ->
                // Brands a selection of other filters leaves out are shown dimmed.
                val item = BrandItemContent(brands, selectedItems, filterItems) { brand, checked -> onBrandToggled(checked, brand) }
                LazyColumn(contentPadding = padding) {
                    // One entry per brand, and item is called with the lazy item scope and the
                    // position, so brands here and the list given to BrandItemContent must match
                    // index for index.
                    items(brands.size) { index -> item(this, index) }
                }
            },
        )
    }
}

/**
 * When enabled is false the click is ignored and the header is drawn at half opacity, while the
 * check icon sits at the right end only while selected is true.
 */
@Composable
fun BrandChip(
    brand: Brand,
    enabled: Boolean,
    selected: Boolean,
    onToggle: (Boolean) -> Unit
) {
    Box(
        modifier = Modifier
            .clickable(enabled = enabled) {
                // Reports the inverted state, so a selected chip that is tapped calls
                // onToggle(false). The chip does not change itself; the check only moves once the
                // caller passes a new selected value.
                onToggle(!selected)
            }
            .padding(end = 16.dp),
        contentAlignment = Alignment.CenterEnd
    ) {
        BrandHeader(
            brand = brand,
            modifier = Modifier
                .padding(horizontal = 8.dp)
                .fillMaxWidth()
                .alpha(
                    if (enabled) {
                        1f
                    } else {
                        0.5f
                    }
                )
        )
        if (selected) {
            Icon(
                painter = painterResource(id = R.drawable.ic_check),
                contentDescription = "",
                modifier = Modifier.size(18.dp),
                tint = Color.Unspecified
            )
        }
    }
}

@Composable
fun SneakerRow(
    items: List<Sneaker>,
    brands: List<Brand>,
    selectedBrands: List<Brand>,
    onSneakerClick: @Composable () -> Unit,
    shadow: Float
) {
    LazyColumn {
    }
}

/**
 * Shows the text as the title and puts a back arrow in the navigation slot, and tapping the arrow
 * calls onAction.
 */
@Composable
fun ErrorBanner(text: String, onAction: () -> Unit) {
    TopAppBar(
        title = { Text(text) },
        navigationIcon = {
            IconButton(onClick = onAction) {
                Icon(Icons.Default.ArrowBack, contentDescription = null)
            }
        },
        backgroundColor = Color.White,
        contentColor = Color.Black
    )
}
