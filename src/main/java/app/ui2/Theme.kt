/*
 * Builds Compose theming: themedSurface fills the space with a colored column, and themedScaffold
 * wraps content in a MaterialTheme derived from the caller's colors, then makes system bars
 * transparent via TransparentSystemBarsAction.
 */
package app.ui2

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Colors
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Shapes
import androidx.compose.material.Typography
import androidx.compose.runtime.Composable
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.sp
import by.elmera.apps.ixvivel.R
import com.google.accompanist.systemuicontroller.rememberSystemUiController

/**
 * The column fills full width and height over the background color, white by default.
 */
@Composable
fun themedSurface(color: Color = Color.White, content: @Composable ColumnScope.() -> Unit) {
    Column(Modifier.background(color).fillMaxWidth().fillMaxHeight()) {
        content()
    }
}
@Composable
fun themedScaffold(colors: Colors, content: @Composable () -> Unit) {
    val systemUiController = rememberSystemUiController()
    // The Int argument is a percentage, so small shapes get 8% corners.
    val shapes = Shapes(small = RoundedCornerShape(8))
    val primary = colorResource(R.color.violet)
    // Chosen from isLight: a light palette gets black onSurface, a dark one white.
    val onSurface = if (colors.isLight) Color.Black else Color.White
    val adapted = colors.copy(primary = primary, onSurface = onSurface)
    val weight = FontWeight.Bold
    // Only h6 and button are customized; other styles keep Typography defaults.
    val typography = Typography(
        h6 = TextStyle(fontSize = 18.sp, fontWeight = weight),
        button = TextStyle(
            fontSize = 16.sp,
            fontWeight = weight,
            letterSpacing = 0.sp,
            textAlign = TextAlign.Center,
        ),
    )
    MaterialTheme(colors = adapted, typography = typography, shapes = shapes) {
        // Keyed remember rebuilds the action only when controller or colors change; SideEffect
        // runs it after every successful composition.
        SideEffect(remember(systemUiController, colors) { TransparentSystemBarsAction(systemUiController, colors) })
        content()
    }
}
