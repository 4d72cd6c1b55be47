/*
 * Builds the filter screen. FilterList groups the available filters by type into scrolling
 * sections of toggleable chips, adds an optional brands summary row, and overlays a top bar and a
 * bottom action bar in the same box. One scroll state drives both bars' animated shadows. The
 * bottom bar reports its measured height back, so the list can reserve that much space after its
 * last section. Chip taps flow up through onToggle with the chip's new checked state, and the
 * caller owns the available, enabled and selected lists.
 */
package app.filter

import androidx.compose.animation.core.animateDpAsState
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.AppBarDefaults
import androidx.compose.material.Divider
import androidx.compose.material.IconButton
import androidx.compose.material.Text
import androidx.compose.material.lightColors
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.TopAppBar
import androidx.compose.ui.res.painterResource
import app.network.Filter
import app.ui2.themedScaffold
import by.elmera.apps.ixvivel.R

/**
 * Нижняя панель фильтров; тень пропадает, когда список прокручен до конца.
 */
@Composable
fun BottomBar(
    scrollState: ScrollState,
    hasSelection: Boolean,
    onHeightChanged: (height: Dp) -> Unit,
    onClearAll: () -> Unit,
    onViewResults: () -> Unit
) {
    // The shadow is dropped at the end of the scroll range. When the content fits without
    // scrolling, value and maxValue are both 0, so the bar shows no shadow at all.
    val targetElevation: Dp = if (scrollState.value == scrollState.maxValue) 0.dp else AppBarDefaults.BottomAppBarElevation
    val animatedElevation by animateDpAsState(targetValue = targetElevation)
    // The measured height goes straight back to the caller, which uses it to pad the bottom of the
    // scrolling list.
    FilterPanel(
        elevation = animatedElevation,
        onClearAll = onClearAll,
        onViewResults = onViewResults,
        resultsEnabled = hasSelection,
        onHeightMeasured = onHeightChanged
    )
}

@Composable
fun BrandsSection(
    onClick: () -> Unit,
    selectedBrands: List<Filter>
) {
    // With nothing chosen the row shows the generic all text. Otherwise the values are joined: two
    // brands "abc" and "def" give "abc, def", which the right-hand text cuts with an ellipsis on
    // one line.
    val text = if (selectedBrands.isEmpty()) {
        stringResource(R.string.all)
    } else {
        selectedBrands.joinToString(separator = ", ") {
            it.value
        }
    }
    Divider()
    Box(
        modifier = Modifier
            .clickable { onClick() }
            .padding(horizontal = 16.dp)
            .fillMaxWidth()
            .height(56.dp),
        contentAlignment = Alignment.CenterStart,
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text(
                text = stringResource(R.string.title_brands),
                fontSize = 16.sp,
                fontWeight = FontWeight.Bold,
                maxLines = 1,
            )

            Spacer(Modifier.width(16.dp))

            // The weight gives the values only the width left after the title and the 16 dp gap,
            // so the title stays whole while the values are truncated.
            Text(
                text = text,
                modifier = Modifier
                    .weight(1f)
                    .alpha(0.5f),
                fontSize = 16.sp,
                textAlign = TextAlign.End,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1,
            )
        }
    }
    Divider()
}

/**
 * Чип для отображения конкретного фильтра.
 */
@Composable
fun FilterChip(
    filter: Filter,
    enabled: Boolean,
    selected: Boolean,
    onToggle: (Filter, Boolean) -> Unit,
) {
    val text = filter.value
    val shape = RoundedCornerShape(8.dp)
    // Selected chips get a 2 dp black border and black-on-white colours whatever enabled is.
    // Unselected chips use the grey resource colours, at half alpha when disabled.
    val borderWidth = if (selected) 2.dp else 0.dp
    val borderColor = if (selected) Color.Black else Color.Transparent
    val border = BorderStroke(borderWidth, borderColor)
    val textColor = if (selected) {
        Color.Black
    } else {
        colorResource(R.color.filter_item_text_color).copy(alpha = if (enabled) 1f else 0.5f)
    }
    val bgColor = if (selected) {
        Color.White
    } else {
        colorResource(R.color.grey_filter_back).copy(alpha = if (enabled) 1f else 0.5f)
    }

    Text(
        text = text,
        modifier = Modifier
            .padding(horizontal = 4.dp)
            .clip(shape)
            .clickable(enabled = enabled) { onToggle(filter, !selected) }
            .background(color = bgColor, shape = shape)
            .border(border = border, shape = shape)
            .padding(16.dp, 12.dp),
        color = textColor,
        fontSize = 13.sp,
        fontWeight = FontWeight.Normal,
    )
}

@Composable
fun FilterSection(
    title: String,
    availableFilters: List<Filter>,
    enabledFilters: List<Filter>,
    selectedFilters: List<Filter>,
    onFilterToggled: (Filter, Boolean) -> Unit,
) {
    Column(verticalArrangement = Arrangement.Top) {
        Text(
            text = title.uppercase(),
            modifier = Modifier
                .padding(horizontal = 16.dp)
                .padding(top = 16.dp),
            fontSize = 13.sp,
            fontWeight = FontWeight.Bold,
        )
        LazyRow(contentPadding = PaddingValues(12.dp)) {
            // Each chip checks membership with a linear scan of the enabled and selected lists,
            // using Filter equality.
            items(availableFilters) { filter ->
                FilterChip(
                    filter = filter,
                    enabled = filter in enabledFilters,
                    selected = filter in selectedFilters,
                    onToggle = onFilterToggled,
                )
            }
        }
    }
}

/**
 * Верхняя панель с кнопкой-иконкой; тень появляется после начала прокрутки.
 */
@Composable
fun FilterTopBar(scrollState: ScrollState, onClick: () -> Unit) {

    // The shadow appears as soon as the list leaves its top position, meaning the scroll value is
    // above 0.
    val targetElevation: Dp = if (scrollState.value == 0) 0.dp else AppBarDefaults.TopAppBarElevation
    val animatedElevation by animateDpAsState(targetValue = targetElevation)

    TopAppBar(
        title = { TitleContent(stringResource(R.string.filters_title)) },
        navigationIcon = {
            IconButton(onClick = onClick) { EmptyIconContent(painterResource(R.drawable.ic_close)) }
        },
        backgroundColor = Color.White,
        contentColor = Color.Black,
        elevation = animatedElevation
    )
}

@Composable
fun FilterList(
    available: List<Filter>,
    enabledFilters: List<Filter>,
    selected: List<Filter>,
    showBrands: Boolean,
    onBrandsClick: () -> Unit,
    onClose: () -> Unit,
    onClearAll: () -> Unit,
    onViewResults: () -> Unit,
    onToggle: (Filter, Boolean) -> Unit
) {
    // Shared by the scrolling column and both bars, so the bars' shadows track the list position.
    val scrollState = rememberScrollState()
    // Starts at 0 dp until the bottom bar reports its measured height through the callback below.
    val bottomBarHeight = remember { mutableStateOf(0.dp) }
    // Filters are sorted before grouping, so items keep that order within each type. Groups appear
    // in the order their first item occurs. Brand filters are dropped here and show up only
    // through the brands row.
    val visibleAvailable = available.sortedWith(FilterValueComparator())
        .groupBy { it.type }
        .filterKeys { it != Filter.FilterType.BRANDS }
    themedScaffold(lightColors()) {
        Box(Modifier.fillMaxSize().background(Color.White)) {
            // The sections scroll under the top bar and above the bottom bar.
            Column(Modifier.fillMaxWidth().verticalScroll(scrollState)) {
                // Room for the top bar (56 dp) drawn over the list.
                Spacer(Modifier.height(56.dp))
                for ((type, items) in visibleAvailable) {
                    val title = when (type) {
                        Filter.FilterType.GENDER -> stringResource(R.string.filter_gender)
                        Filter.FilterType.STYLE -> stringResource(R.string.filter_style)
                        Filter.FilterType.HEIGHT -> stringResource(R.string.filter_type)
                        Filter.FilterType.BRANDS -> stringResource(R.string.title_brands)
                    }
                    FilterSection(title, items, enabledFilters, selected, onToggle)
                }
                if (showBrands) {
                    // Only brand-type selections are passed, so the row summarises just the chosen
                    // brands.
                    BrandsSection(onBrandsClick, selected.filter { it.type == Filter.FilterType.BRANDS })
                }
                // Trailing space equal to the bottom bar's height lets the last section scroll
                // fully above the overlaid bar.
                Spacer(Modifier.height(bottomBarHeight.value))
            }
            // Drawn after the scrolling column, so both bars sit on top of it. The weighted spacer
            // pushes the bottom bar to the lower edge.
            Column {
                FilterTopBar(scrollState, onClose)
                Spacer(Modifier.weight(1f))
                // The results action is enabled once any filter of any type is selected.
                BottomBar(scrollState, selected.isNotEmpty(), { bottomBarHeight.value = it }, onClearAll, onViewResults)
            }
        }
    }
}
