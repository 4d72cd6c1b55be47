/*
 * Lays out a brand page: an app bar with the brand name, then a Box that holds the brand
 * description and a sneaker grid. The description's measured height, including its padding, is
 * stored in remembered state and passed to the grid as topPadding, so the grid can start its
 * content below the text. Back, filter and sneaker clicks are forwarded to the constructor
 * callbacks without changes.
 */
package app.filter

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.ui.pxToDp
import by.elmera.apps.ixvivel.R
import by.elmera.network.Brand
import by.elmera.network.Sneaker

class BrandPageContent(
    private val brand: Brand,
    private val backIcon: Boolean,
    private val filtersApplied: Boolean,
    private val onBackClick: () -> kotlin.Unit,
    private val onFiltersClick: () -> kotlin.Unit,
    private val sneakers: List<Sneaker>,
    private val onSneakerClick: (Sneaker) -> kotlin.Unit
) {
    @Composable
    operator fun invoke(
        column: ColumnScope
    ) {
        // Remembered so the grid keeps its scroll position across recompositions.
        val listState = rememberLazyListState()
        // Track the text height for padding calculations
        val textHeight = remember { mutableStateOf(Dp(0f)) }

        AppBarContent(
            title = brand.name,
            backIcon = backIcon,
            onNavigate = onBackClick,
            onAction = onFiltersClick,
            filtersApplied = filtersApplied
        )

        Box {
            // Brand description drawn over the top of the grid
            if (brand.description.isNotEmpty()) {
                Text(
                    text = brand.description,
                    modifier = Modifier
                        .background(colorResource(R.color.darkdarkgrey))
                        .padding(horizontal = 16.dp)
                        .fillMaxWidth()
                        .onGloballyPositioned { textHeight.value = it.size.height.pxToDp() }
                        .padding(top = 16.dp)
                        .padding(bottom = 40.dp),
                    color = Color.White,
                    fontSize = 14.sp,
                    lineHeight = 20.sp
                )
            }

            // This is the later child of the Box, so it is drawn above the description. If no
            // description has been shown, textHeight stays at 0 dp and the grid gets no top
            // offset.
            SneakerGrid(
                sneakers,
                state = listState,
                topPadding = textHeight.value,
                onClick = { onSneakerClick(it) }
            )
        }
    }

}
