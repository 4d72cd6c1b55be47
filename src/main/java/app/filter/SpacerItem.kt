/*
 * Supplies a fixed-height blank row for a lazy list. invoke accepts the item scope but does not
 * use it, only the height given at construction.
 */
package app.filter

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp

class SpacerItem(val height: Dp) {
    @Composable
    operator fun invoke(items: LazyItemScope) {
        Spacer(
            modifier = Modifier.height(height),
        )
    }
}
