package app.ui

import android.content.res.Resources
import androidx.compose.material.ButtonDefaults
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

// The least height of the screens' full-width buttons.
fun ButtonDefaults.minButtonHeight(): Dp = 48.dp

// A measured pixel size in dp, at the device's density.
fun Int.pxToDp(): Dp = (this / Resources.getSystem().displayMetrics.density).dp
