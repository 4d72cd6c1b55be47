package app.ui2

import androidx.compose.material.Colors
import androidx.compose.ui.graphics.Color
import com.google.accompanist.systemuicontroller.SystemUiController

// Makes the system bars transparent, with dark icons on light colors.
class TransparentSystemBarsAction(
    private val cache: SystemUiController,
    private val colors: Colors
) : () -> Unit {

    override fun invoke(){
        // colors.isLight selects dark icons; true keeps navigation bar contrast enforcement on.
        cache.setSystemBarsColor(Color.Transparent, colors.isLight, true)
    }
}
