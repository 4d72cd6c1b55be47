/*
 * Holds two stateless composable objects, a title text from R.string.filters_title and a close
 * icon from R.drawable.ic_close. Each is passed once to gb.t_2.q under its own fixed key and
 * stored in a mutable field.
 */
package app.filter

import androidx.compose.runtime.Composer
import by.elmera.apps.ixvivel.R

object SheetComposables {

    object SheetTitleLambda : Function2<Composer, Int, Unit> {
        override fun invoke(
            p1: Composer,
            p2: Int
        ) {
            // Skips only when bits 0, 1 and 3 of p2 are exactly 0b0010, as with p2 = 2 or 6. With
            // p2 = 0 the xor gives 2, so the title is drawn.
            if ((p2 and 0b1011 xor 0b0010) == 0 && p1.skipping)
                p1.skipToGroupEnd()
            else
                o0.w2_2.c(
                    f1.c_2.B(R.string.filters_title, p1), null, 0L, 0L, null, null, null, 0L,
                    null, null, 0L, 0, false, 0, null, null, p1, 0, 64, 65534
                )
        }
    }

    @Suppress("UNCHECKED_CAST")
    var titleComposable: Function2<Composer, Int, Unit> =
        gb.t_2.q(-985534638, false, SheetTitleLambda) as Function2<Composer, Int, Unit>

    object CloseIconLambda : Function2<Composer, Int, Unit> {
        override fun invoke(
            p1: Composer,
            p2: Int
        ) {
            // Uses the same skip rule as the title: only flag patterns equal to 0b0010 under mask
            // 0b1011 skip the icon.
            if ((p2 and 0b1011 xor 0b0010) == 0 && p1.skipping)
                p1.skipToGroupEnd()
            else o0.d1_2.a(hb.t0_2.M(R.drawable.ic_close, p1, 0), "", null, 0L, p1, 56, 12)
        }
    }

    @Suppress("UNCHECKED_CAST")
    var closeIconComposable: Function2<Composer, Int, Unit> =
        gb.t_2.q(-985534517, false, CloseIconLambda) as Function2<Composer, Int, Unit>
}
