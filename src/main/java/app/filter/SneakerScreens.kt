/*
 * Composables for the brand and sneaker screens: a brand list with its toolbar, sneaker cards in
 * one column or a two-column grid, the filter toolbar button with its applied badge, and a bottom
 * panel with clear and view-results buttons. SneakerCard draws every card for both
 * showSneakerColumn and SneakerGrid, each passing a click lambda bound to one sneaker.
 * FilterButton is shared by the brand toolbar and the list toolbars. FilterPanel reports its
 * measured height back to its caller through onHeightMeasured.
 */
package app.filter

import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.absoluteOffset
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.GridCells
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.LazyVerticalGrid
import androidx.compose.material.Button
import androidx.compose.material.ButtonDefaults
import androidx.compose.material.Icon
import androidx.compose.material.IconButton
import androidx.compose.material.Surface
import androidx.compose.material.Text
import androidx.compose.material.lightColors
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.foundation.lazy.items
import androidx.compose.material.TopAppBar
import app.cards.Content
import app.network.SneakerItem
import app.ui.minButtonHeight
import app.ui.pxToDp
import app.ui2.themedScaffold
import app.ui2.themedSurface
import by.elmera.apps.ixvivel.R
import by.elmera.network.Brand
import by.elmera.network.Sneaker
import coil.compose.rememberImagePainter
import com.google.accompanist.insets.LocalWindowInsets
import com.google.accompanist.insets.navigationBarsPadding
import com.google.accompanist.insets.rememberInsetsPaddingValues
import java.util.Locale

@Composable
fun showBrandList(brands: List<Brand>, onBrandClick: (Brand) -> Unit, onFilterClick: () -> Unit, onBack: () -> Unit) {
    themedScaffold(lightColors()) {
        themedSurface {
            showBrandsToolbar(stringResource(R.string.title_brands), onFilterClick, onBack)
            // The toolbar comes first, then the list, and BrandListBuilder's result serves as the
            // LazyColumn's content builder.
            LazyColumn(content = BrandListBuilder(brands, onBrandClick))
        }
    }
}

@Composable
fun showSneakerColumn(sneakers: List<Sneaker>, onSneakerClick: (Sneaker) -> Unit) {
    // Each card gets a fixed 280dp minimum height and a click lambda bound to that card's sneaker.
    LazyColumn { items(sneakers) { SneakerCard(it, 280.dp) { onSneakerClick(it) } } }
}

/**
 * A white toolbar with the text as title, onBack on the navigation icon and onFilterClick in the
 * actions.
 */
@Composable
fun showBrandsToolbar(text: String, onFilterClick: () -> Unit, onBack: () -> Unit) {
    TopAppBar(
        title = { Text(text) },
        navigationIcon = { BackButtonContent(onBack) },
        actions = { FilterButton(onFilterClick, false) },
        backgroundColor = Color.White,
        contentColor = Color.Black
    )
}

@Composable
fun BrandHeader(
    brand: Brand,
    modifier: Modifier = Modifier
) {
    // One 56dp value sets the row height, the logo's square and the name's start inset, keeping
    // them aligned.
    val size = 56.dp
    // A brand without imagePath yields a null image address, which is still handed to the painter.
    val imageUrl = brand.imagePath?.let { path: String ->
        "https://cdn.shop.example/$path"
    }

    Box(
        modifier = modifier.height(size),
        contentAlignment = Alignment.CenterStart
    ) {
        // Padding of 8dp inside the 56dp square leaves a 40dp logo.
        Image(
            painter = rememberImagePainter(imageUrl),
            contentDescription = "brand logo",
            modifier = Modifier
                .size(size)
                .padding(8.dp)
        )
        // Text starts right after the logo
        Text(
            text = brand.name,
            modifier = Modifier.padding(start = size),
            fontSize = 16.sp,
            fontWeight = FontWeight.Medium,
            textAlign = TextAlign.Justify
        )
    }
}

@Composable
fun FilterButton(
    onFilter: () -> Unit,
    applied: Boolean
) {
    IconButton(onClick = onFilter) {
        // The Box stacks the badge icon over the filter icon.
        Box {
            Icon(
                painter = painterResource(R.drawable.ic_filter),
                contentDescription = ""
            )
            if (applied) {
                // The 14dp badge is shifted 3dp left and 3dp down from the top-left corner in
                // every layout direction, and the Unspecified tint keeps the drawable's own colors
                // instead of the toolbar's content color.
                Icon(
                    painter = painterResource(R.drawable.ic_filter_applied),
                    modifier = Modifier
                        .size(14.dp)
                        .absoluteOffset(-3.dp, 3.dp),
                    contentDescription = "",
                    tint = Color.Unspecified
                )
            }
        }
    }
}

@Composable
fun FilterPanel(
    elevation: Dp,
    onClearAll: () -> Unit,
    onViewResults: () -> Unit,
    clearText: String = stringResource(R.string.btn_clear_all),
    resultsText: String = stringResource(R.string.button_view_results),
    resultsEnabled: Boolean = true,
    onHeightMeasured: (Dp) -> Unit = {}
) {
    // The surface spans the full width, and every size change reports its height, converted from
    // pixels by pxToDp, through onHeightMeasured, so a caller can reserve that much space.
    Surface(
        modifier = Modifier
            .fillMaxWidth()
            .background(Color.White)
            .onSizeChanged { size ->
                onHeightMeasured(size.height.pxToDp())
            },
        elevation = elevation
    ) {
        // Inner padding plus navigation bar insets keep the buttons clear of the system navigation
        // bar.
        Row(
            modifier = Modifier
                .padding(horizontal = 24.dp, vertical = 16.dp)
                .navigationBarsPadding()
        ) {
            // Both buttons take weight 1f, splitting the row equally around the 8dp spacer; only
            // the results button can be disabled, through resultsEnabled.
            Button(
                onClick = onClearAll,
                modifier = Modifier
                    .defaultMinSize(minHeight = ButtonDefaults.minButtonHeight())
                    .weight(1f),
                colors = ButtonDefaults.buttonColors(
                    backgroundColor = Color(0xFFC4C6C8),
                    contentColor = Color.White
                )
            ) {
                Text(text = clearText)
            }
            Spacer(Modifier.width(8.dp))
            Button(
                onClick = onViewResults,
                modifier = Modifier
                    .defaultMinSize(minHeight = ButtonDefaults.minButtonHeight())
                    .weight(1f),
                enabled = resultsEnabled,
                colors = ButtonDefaults.buttonColors(
                    backgroundColor = Color(0xFF00CDCD),
                    contentColor = Color.White
                )
            ) {
                Text(text = resultsText)
            }
        }
    }
}

@OptIn(ExperimentalFoundationApi::class)
@Composable
fun SneakerGrid(
    sneakers: List<Sneaker>,
    modifier: Modifier = Modifier,
    state: LazyListState,
    topPadding: Dp = 0.dp,
    onClick: (Sneaker) -> Unit
) {
    // Cards in the grid start with a 280dp minimum height held in remembered state.
    val minSize = remember { mutableStateOf(280.dp) }

    // Two fixed columns; padding comes from the system bar insets, with topPadding added to the
    // top inset so content can start below an overlaid toolbar.
    LazyVerticalGrid(
        cells = GridCells.Fixed(2),
        modifier = modifier,
        state = state,
        contentPadding = rememberInsetsPaddingValues(
            insets = LocalWindowInsets.current.systemBars,
            additionalTop = topPadding
        )
    ) {
        // Items are addressed by index, and each click lambda looks up the sneaker at that index
        // when invoked.
        items(sneakers.size) { index ->
            SneakerCard(sneakers[index], minSize.value, onClick = {onClick(sneakers[index])})
        }
    }
}

@Composable
fun SneakerCard(
    sneaker: Sneaker,
    minHeight: Dp,
    modifier: Modifier = Modifier,
    onClick: () -> Unit
) {
    // Modifier order matters: the white background and click area cover the whole card, height is
    // clamped between minHeight and 300dp, and the 16dp padding sits inside the 0.5dp border.
    Column(modifier = modifier
        .background(Color.White)
        .clickable {
            onClick()
        }
        .heightIn(min = minHeight, max = 300.dp)
        .border(0.5.dp, colorResource(R.color.grey_back))
        .padding(16.dp)) {
        // The sneaker is wrapped as SneakerItem.Card and drawn by Content in a 180dp-high slot.
        SneakerItem.Card(sneaker).Content(Modifier.height(180.dp))

        Spacer(Modifier.height(10.dp))

        // The model name stays on one line, cut with an ellipsis.
        Text(
            text = sneaker.model,
            fontSize = 16.sp,
            fontWeight = FontWeight.Bold,
            overflow = TextOverflow.Ellipsis,
            maxLines = 1
        )
        // The brand is uppercased with the device's default locale, slightly faded, and allowed
        // two lines.
        Text(
            text = sneaker.brand.uppercase(Locale.getDefault()),
            modifier = Modifier.alpha(.8f),
            fontSize = 13.sp,
            fontWeight = FontWeight.Normal,
            overflow = TextOverflow.Ellipsis,
            maxLines = 2
        )
    }
}
