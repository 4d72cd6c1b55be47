/*
 * Builds a sneaker detail screen in Compose. A top bar holds a close icon, a scrollable details
 * column shows the card image, title, uppercased subtitle and description, and a try-on button
 * appears below them when inCart is true. One scroll state, created in SneakerScreen, is shared:
 * the details column drives it and the bar reads it to set its shadow. The bar's icon calls
 * onBack, and the button calls onTryOn.
 */
package app.ui

import androidx.compose.animation.core.animateDpAsState
import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.AppBarDefaults
import androidx.compose.material.Text
import androidx.compose.material.lightColors
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.cards.Content
import app.network.SneakerItem
import app.ui2.themedScaffold
import androidx.compose.material.TextButton
import androidx.compose.material.TopAppBar
import by.elmera.network.Sneaker

/**
 * Reading scrollState.value makes this bar recompose on scroll. animateDpAsState eases between 0
 * dp and the default elevation instead of jumping, even after a one-pixel scroll.
 */
@Composable
fun SneakerSheet(
        scrollState: ScrollState,
        onBack: () -> Unit) {

    // The bar only casts a shadow once the content has been scrolled.
    val elevation by animateDpAsState(
            if (scrollState.value == 0) 0.dp else AppBarDefaults.TopAppBarElevation)

    TopAppBar(
            content = { CloseIconButton(onBack) },
            backgroundColor = Color.White,
            contentColor = Color.Black,
            elevation = elevation)
}

/**
 * Emits its children with no container of its own, so they stack in the caller's Column.
 */
@Composable
fun SneakerDetails(sneaker: Sneaker) {
    // The card is a fixed 187 dp tall, full width less 40 dp on each side, and sits 60 dp below
    // the top of the scroll area.
    SneakerItem.Card(sneaker).Content(
            Modifier
                    .fillMaxWidth()
                    .height(187.dp)
                    .padding(horizontal = 40.dp)
                    .padding(top = 60.dp))

    Text(
            sneaker.title,
            Modifier
                    .padding(top = 24.dp)
                    .padding(horizontal = 16.dp),
            fontSize = 20.sp,
            fontWeight = FontWeight.ExtraBold)

    // Kotlin's uppercase() is locale-independent, so the subtitle converts the same way on every
    // device locale.
    Text(
            sneaker.subtitle.uppercase(),
            Modifier
                    .padding(top = 4.dp)
                    .padding(horizontal = 16.dp),
            fontSize = 15.sp)

    Text(
            sneaker.description,
            Modifier
                    .padding(top = 16.dp)
                    .padding(horizontal = 16.dp),
            fontSize = 16.sp,
            letterSpacing = 0.sp,
            lineHeight = 22.sp)
}

@Composable
fun Sneaker.SneakerScreen(
        inCart: Boolean,
        onTryOn: () -> Unit,
        onClose: () -> Unit,
        onBack: () -> Unit) {
    themedScaffold(lightColors()) {

        // Remembered here rather than inside SneakerSheet so that the bar and the scrolling column
        // observe the same state.
        val scrollState = rememberScrollState()

        Column {

            SneakerSheet(scrollState, onBack)

            // Weighted children are measured after unweighted ones, so the button keeps its space
            // and the details take at most what remains. fill = false stops short content from
            // stretching, which keeps the button right under the text.
            Column(
                    Modifier
                            .weight(1f, fill = false)
                            .verticalScroll(scrollState)) {

                // Passes the Sneaker receiver of this extension function.
                SneakerDetails(this@SneakerScreen)
            }

            if (inCart)
                TextButton(
                        modifier = Modifier
                                .align(Alignment.CenterHorizontally)
                                .padding(bottom = 20.dp),
                        content = ShowComposables.tryOnButton,
                        onClick = onTryOn)
        }
    }
}
