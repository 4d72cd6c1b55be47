/*
 * Serves as a size callback: each reported height is converted by pxToDp and kept only if it is
 * larger, so a stored 120dp stays when 90dp is reported.
 */
package app.filter

import androidx.compose.runtime.MutableState
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.IntSize

// Запоминает наибольшую высоту.
class DragOffsetHandler(private val offsetState: MutableState<Dp>) : (IntSize) -> Unit {
    override fun invoke(size: IntSize) {
        offsetState.value = maxOf(offsetState.value, pxToDp(size.height))
    }
}
