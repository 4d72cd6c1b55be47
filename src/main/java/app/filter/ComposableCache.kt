/*
 * Holds one shared lambda that draws a spacer sized to the navigation bar inset, so every lazy
 * list using it reuses the same instance.
 */
package app.filter

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.google.accompanist.insets.navigationBarsPadding

/**
 * Кэшированный элемент списка: отступ под панель навигации.
 */
object ComposableCache {
    val itemContent: @Composable LazyItemScope.() -> Unit = {

        Spacer(
            Modifier.navigationBarsPadding()
        )
    }
}
