/*
 * Renders one lazy-list item: the sneaker at index p2 is shown as a SneakerCard whose size comes
 * from a shared Dp state. The incoming flags are first merged with change checks on scope and
 * index, so the item can be skipped. A callback built from sizeState is remembered and passed in
 * through a modifier, and the click action binds the chosen sneaker.
 */
package app.filter

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp
import by.elmera.network.Sneaker

class BrandItemsBlock(
    val sneakers: List<Sneaker>,
    val sizeState: MutableState<Dp>,
    val onSneakerClick: (Sneaker) -> Unit
) : Function4<LazyItemScope, Int, Composer, Int, Unit> {
    override fun invoke(
        p1: LazyItemScope,
        p2: Int,
        p3: Composer,
        p4: Int
    ) {
        var dirty = p4
        if (p4 and 0xe == 0) {
            dirty = dirty or (if (p3.changed(p1)) 4 else 2)
        }
        if (p4 and 0x70 == 0) {
            dirty = dirty or (if (p3.changed(p2)) 32 else 16)
        }
        // The item is skipped only when the masked dirty bits equal 0x92 and the composer allows
        // skipping. For example, p4 = 0 gives dirty 18, masked 18, and xor 0x92 gives 0x80, so the
        // card is drawn.
        if ((dirty and 0x2db xor 0x92) == 0 && p3.skipping) {
            p3.skipToGroupEnd()
        } else {
            // p2 must be a valid index into sneakers, otherwise this throws.
            val sneaker = sneakers[p2]

            val cellSize = sizeState.value.value

            // Remembered callback that writes the card's size into sizeState
            p3.startReplaceableGroup(-3686930)
            val sizeChanged = p3.changed(sizeState)
            var onCardSized = p3.rememberedValue()
            // The callback is rebuilt only on first use or when sizeState differs from the
            // previous composition.
            if (sizeChanged || onCardSized === Composer.Empty) {
                onCardSized = CardHeightUpdater(sizeState)
                p3.updateRememberedValue(onCardSized)
            }
            p3.endReplaceableGroup()

            SneakerCard(
                sneaker,
                cellSize,
                gb.t_2.G(Modifier, onCardSized as Function1<*, *>),
                SneakerClickAction(onSneakerClick, sneaker),
                p3,
                8,
                0
            )
        }
    }
}
