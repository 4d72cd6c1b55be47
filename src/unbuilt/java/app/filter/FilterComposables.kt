/*
 * Holds one stateless lazy-item composable object and a mutable field that passes it once to
 * gb.t_2.q under a fixed key.
 */
package app.filter

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composer
import androidx.compose.ui.Modifier

object FilterComposables {

    object SpacerItemLambda : Function3<LazyItemScope, Composer, Int, Unit> {
        override fun invoke(
            p1: LazyItemScope,
            p2: Composer,
            p3: Int
        ) {
            // Skips only when p3's bits under mask 0x51 are exactly 0x10, as with p3 = 16. With p3
            // = 0 the xor gives 16, so the item emits.
            if ((p3 and 0b1010001 xor 0b0010000) == 0 && p2.skipping)
                p2.skipToGroupEnd()
            else j0.m0_2.a(m8.m_2.a(Modifier, q4.d_2.d(o0.a_2.a)), p2, 0)
        }
    }

    @Suppress("UNCHECKED_CAST")
    var itemComposable: Function3<LazyItemScope, Composer, Int, Unit> =
        gb.t_2.q(-985538113, false, SpacerItemLambda) as Function3<LazyItemScope, Composer, Int, Unit>
}
