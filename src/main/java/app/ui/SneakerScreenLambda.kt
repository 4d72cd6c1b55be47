/*
 * Builds the sneaker sheet's content. A header from SneakerSheet comes first, then a scrolling
 * column with the sneaker details, an optional try-on button, a buy button and a bottom spacer.
 * One scroll state is shared by the header and the column, so both see the same scroll position.
 * The buy button changes its style to play a secondary role whenever the try-on button is shown.
 */
package app.ui

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.Button
import androidx.compose.material.ButtonDefaults
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.composed
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import by.elmera.apps.ixvivel.R
import by.elmera.network.Sneaker

class SneakerScreenLambda(
    private val onDismiss: () -> Unit,
    private val index: Int,
    private val sneaker: Sneaker,
    private val showPrimaryButton: Boolean,
    private val onPrimaryClick: () -> Unit,
    private val onBuyClick: () -> Unit,
) {
    
    @Composable
    operator fun ColumnScope.invoke(
    ) {
        // rememberScrollState keeps the position across recompositions; passing the same object to
        // both calls below keeps them in step.
        val scrollState = rememberScrollState()
        SneakerSheet(scrollState, onDismiss)
        
        Column(Modifier.verticalScroll(scrollState, enabled = true)) {
            SneakerDetails(sneaker)
            Spacer(Modifier.height(32.dp))
            if (showPrimaryButton) {
                Button(
                    onClick = onPrimaryClick,
                    modifier = Modifier
                        .padding(horizontal = 16.dp)
                        .padding(bottom = 12.dp)
                        .defaultMinSize(minHeight = ButtonDefaults.minButtonHeight())
                        .fillMaxWidth(),
                ) {
                    ShowComposables.tryOnButton(this)
                }
            }
            // The buy button needs both a price and a target to buy from.
            if (sneaker.run { price.isNotEmpty() && url.isNotEmpty() }) {
                val buyText = stringResource(R.string.snaker_details_buy_button, sneaker.price)
                // The price is formatted into the button's string resource. When the try-on button
                // is present, this one turns white with a 2 dp black border; otherwise it uses
                // default colors and no border.
                Button(
                    onClick = onBuyClick,
                    modifier = Modifier
                        .padding(horizontal = 16.dp)
                        .defaultMinSize(minHeight = ButtonDefaults.minButtonHeight())
                        .fillMaxWidth(),
                    colors = if (showPrimaryButton) {
                        ButtonDefaults.buttonColors(backgroundColor = Color.White)
                    } else {
                        ButtonDefaults.buttonColors()
                    },
                    border = if (showPrimaryButton) BorderStroke(2.dp, Color.Black) else null,
                ) {
                    // invoke is declared on RowScope, so it is called with the Button's row scope
                    // as receiver.
                    with(UppercaseButtonLambda(buyText)) { this@Button.invoke() }
                }
            }
            Spacer(
                Modifier.composed {
                    // The spacer is padded by the navigation-bar insets on bottom, start and end,
                    // and its 16 dp height is applied inside that padding. A 24 dp bottom inset
                    // gives a 40 dp spacer in total.
                    with(ComposedPaddingLambda(true, true, true)) { this@composed.invoke() }
                }.height(16.dp)
            )
        }
    }
}
