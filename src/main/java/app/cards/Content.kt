package app.cards

import androidx.compose.foundation.Image
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.produceState
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.Modifier
import app.network.SneakerItem
import by.elmera.apps.ixvivel.R
import coil.compose.rememberImagePainter
import java.io.File
import kotlinx.coroutines.Deferred

/**
 * How a screen gets a sneaker's image file: each screen provides its model's loader.
 */
val LocalImageUrl = staticCompositionLocalOf<(SneakerItem) -> Deferred<File?>> {
    error("No image loader provided")
}

/**
 * The item's image, with the placeholder until its file is there.
 */
@Composable
fun SneakerItem.Content(modifier: Modifier = Modifier) {
    val load = LocalImageUrl.current
    val file by produceState<File?>(null, sneaker, javaClass) { value = load(this@Content).await() }
    Image(
        painter = rememberImagePainter(file ?: R.drawable.sneaker_placeholder),
        contentDescription = null,
        modifier = modifier
    )
}
