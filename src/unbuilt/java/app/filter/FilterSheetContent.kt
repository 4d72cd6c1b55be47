/*
 * Lays out a filter sheet as a top-start box with two children: a vertically scrolling column of
 * filter sections, and a second column with a header, a weighted gap and a footer. Each layout
 * node is built the same way: open groups, create or reuse a UI node, set its measure policy,
 * density and layout direction, run its content, then close everything in reverse. There is one
 * section per entry of groupedFilters, each sorted by FilterValueComparator, and a brands section
 * appears only when showBrands is set. The scroll column's trailing element and the footer's size
 * callback share sizeState.
 */
package app.filter

import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.runtime.Applier
import androidx.compose.runtime.Composer
import androidx.compose.runtime.InternalComposeApi
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.SkippableUpdater
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.node.ComposeUiNode
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.platform.NoInspectorInfo
import androidx.compose.ui.unit.Dp
import app.network.Filter
import app.network.Filter.FilterType
import by.elmera.apps.ixvivel.R

@OptIn(InternalComposeApi::class)
class FilterSheetContent(
    val scrollState: ScrollState,
    val groupedFilters: Map<FilterType, List<Filter>>,
    val showBrands: Boolean,
    val selectedItems: List<Filter>,
    val onClear: () -> Unit,
    val changedFlags: Int,
    val brands: List<Filter>,
    val onBrandToggle: (Boolean, Filter) -> Unit,
    val sizeState: MutableState<Dp>,
    val onDismiss: () -> Unit,
    val onApply: () -> Unit,
    val onReset: () -> Unit
) : Function2<Composer, Int, Unit> {
    override fun invoke(
        p1: Composer,
        p2: Int
    ) {
        // The whole sheet is skipped only when bits 0, 1 and 3 of p2 are exactly 0b0010 and the
        // composer is skipping. For example, p2 = 3 gives 1 after the xor, so everything
        // recomposes.
        if ((p2 and 0b1011 xor 0b0010) == 0 && p1.skipping)
            p1.skipToGroupEnd()
        else {
            // Outer box holding the scrollable filter column and the header/footer column
            val boxModifier = gb.t_2.i(Modifier, g1.q_2.d, null, 2)
            // This group and the 1376089335 group stay open until the final closing run at the end
            // of invoke, so every start below must stay balanced with an end.
            p1.startReplaceableGroup(-1990474327)
            val boxPolicy = j0.f_2.d(Alignment.TopStart, false, p1, 0)
            p1.startReplaceableGroup(1376089335)
            val boxDensity = p1.consume(LocalDensity)
            val boxLayoutDirection = p1.consume(LocalLayoutDirection)
            val boxContent = r1.k_2.a(boxModifier)
            if (p1.applier !is Applier<*>) {
                d.b_2.v()
            }
            p1.startReusableNode()
            // On first insertion a fresh node is created; otherwise the node already in the slot
            // is reused, and the three setters below are applied to it.
            if (p1.inserting) {
                p1.createNode(ComposeUiNode.Constructor)
            } else {
                p1.useNode()
            }
            p1.disableReusing()
            q0.k2_2.a(p1, boxPolicy, ComposeUiNode.SetMeasurePolicy)
            q0.k2_2.a(p1, boxDensity, ComposeUiNode.SetDensity)
            q0.k2_2.a(p1, boxLayoutDirection, ComposeUiNode.SetLayoutDirection)
            p1.enableReusing()
            boxContent(SkippableUpdater(p1), p1, 0)
            p1.startReplaceableGroup(2058660585)
            p1.startReplaceableGroup(-1253629305)

            // Scrollable column with the filter sections
            val columnModifier = g0.e0_2.c(j0.j0_2.g(Modifier, 0.0f, 1), scrollState, false, null, false, 14)
            p1.startReplaceableGroup(-1113031299)
            val columnPolicy = j0.l_2.a(Arrangement.Top, Alignment.Start, p1, 0)
            p1.startReplaceableGroup(1376089335)
            val columnDensity = p1.consume(LocalDensity)
            val columnLayoutDirection = p1.consume(LocalLayoutDirection)
            val columnContent = r1.k_2.a(columnModifier)
            if (p1.applier !is Applier<*>) {
                d.b_2.v()
            }
            p1.startReusableNode()
            if (p1.inserting) {
                p1.createNode(ComposeUiNode.Constructor)
            } else {
                p1.useNode()
            }
            p1.disableReusing()
            q0.k2_2.a(p1, columnPolicy, ComposeUiNode.SetMeasurePolicy)
            q0.k2_2.a(p1, columnDensity, ComposeUiNode.SetDensity)
            q0.k2_2.a(p1, columnLayoutDirection, ComposeUiNode.SetLayoutDirection)
            p1.enableReusing()
            columnContent(SkippableUpdater(p1), p1, 0)
            p1.startReplaceableGroup(2058660585)
            p1.startReplaceableGroup(276693241)
            j0.m0_2.a(m8.m_2.a(Modifier, q4.d_2.d(o0.a_2.a)), p1, 0)

            // The loop has its own group, closed right after it. An empty groupedFilters map
            // yields an empty group and no sections.
            p1.startReplaceableGroup(-1335442102)
            for ((type, items) in groupedFilters) {
                val context = p1.consume(LocalContext)
                // The when is used as a value, so it must cover every FilterType.
                val title = when (type) {
                    FilterType.GENDER -> {
                        context.getString(R.string.filter_gender)
                    }

                    FilterType.STYLE -> {
                        context.getString(R.string.filter_style)
                    }

                    // HEIGHT sections are titled with R.string.filter_type.
                    FilterType.HEIGHT -> {
                        context.getString(R.string.filter_type)
                    }

                    FilterType.BRANDS -> {
                        context.getString(R.string.title_brands)
                    }
                }

                // sortedWith returns a new list on each pass and leaves the map's lists untouched.
                val sortedItems = items.sortedWith(FilterValueComparator())

                p1.startReplaceableGroup(-3686930)
                val toggleChanged = p1.changed(onBrandToggle)
                var toggle = p1.rememberedValue()
                // Each iteration gets its own remembered slot, in loop order. The action is
                // rebuilt when onBrandToggle changed or when the slot is still empty.
                if (toggleChanged || toggle === Composer.Empty) {
                    toggle = FilterToggleAction(onBrandToggle)
                    p1.updateRememberedValue(toggle)
                }
                p1.endReplaceableGroup()

                // Every section receives the full brands and selectedItems lists, not just the
                // entries of its own type.
                FilterSection(
                    title,
                    sortedItems,
                    brands,
                    selectedItems,
                    toggle as Function2<*, *, *>,
                    p1,
                    4672
                )
            }
            p1.endReplaceableGroup()

            // BrandsSection gets only the selected items of type BRANDS, which may be an empty
            // list. For example, changedFlags = 0x6000 gives 6 after shr 12 and mask 0xe, then
            // 0x46 after or 0x40.
            if (showBrands) {
                p1.startReplaceableGroup(-1335441600)
                BrandsSection(
                    onClear,
                    selectedItems.filter { it.type == FilterType.BRANDS },
                    p1,
                    changedFlags shr 12 and 0xe or 0x40
                )
                p1.endReplaceableGroup()
            } else {
                // The empty group has its own key, which keeps the slot layout of the two branches
                // distinct.
                p1.startReplaceableGroup(-1335441415)
                p1.endReplaceableGroup()
            }

            // The height comes from the raw float of the Dp in sizeState, the same state handed to
            // FooterHeightUpdater below.
            j0.m0_2.a(j0.j0_2.i(Modifier, sizeState.value.value), p1, 0)
            p1.endReplaceableGroup()
            p1.endReplaceableGroup()
            p1.endNode()
            p1.endReplaceableGroup()
            p1.endReplaceableGroup()

            // Column with the header on top and the footer pushed to the bottom
            p1.startReplaceableGroup(-1113031299)
            val footerPolicy = j0.l_2.a(Arrangement.Top, Alignment.Start, p1, 0)
            p1.startReplaceableGroup(1376089335)
            val footerDensity = p1.consume(LocalDensity)
            val footerLayoutDirection = p1.consume(LocalLayoutDirection)
            val footerContent = r1.k_2.a(Modifier)
            if (p1.applier !is Applier<*>) {
                d.b_2.v()
            }
            p1.startReusableNode()
            if (p1.inserting) {
                p1.createNode(ComposeUiNode.Constructor)
            } else {
                p1.useNode()
            }
            p1.disableReusing()
            q0.k2_2.a(p1, footerPolicy, ComposeUiNode.SetMeasurePolicy)
            q0.k2_2.a(p1, footerDensity, ComposeUiNode.SetDensity)
            q0.k2_2.a(p1, footerLayoutDirection, ComposeUiNode.SetLayoutDirection)
            p1.enableReusing()
            footerContent(SkippableUpdater(p1), p1, 0)
            p1.startReplaceableGroup(2058660585)
            p1.startReplaceableGroup(276693241)

            // The header flags are changedFlags shr 12 masked by 0x70, so 0x30000 becomes 0x30.
            FilterHeader(scrollState, onDismiss, p1, changedFlags shr 12 and 0x70)

            // With the literal 1.0 this never throws. The literal here and the one in the modifier
            // below are separate, so they must change together for this check to guard the weight
            // actually used.
            if (!(1.0f > 0.0)) {
                throw IllegalArgumentException("invalid weight 1.0; must be greater than zero")
            }
            val weightModifier = Modifier.then(j0.t_2(1.0f, true, NoInspectorInfo))
            j0.m0_2.a(weightModifier, p1, 0)

            val hasSelection = selectedItems.isNotEmpty()

            // Remembered callback that writes the footer's size into sizeState
            p1.startReplaceableGroup(-3686930)
            val sizeChanged = p1.changed(sizeState)
            var onFooterSized = p1.rememberedValue()
            // A new FooterHeightUpdater is made only on first composition or when sizeState
            // differs from last time.
            if (sizeChanged || onFooterSized === Composer.Empty) {
                onFooterSized = FooterHeightUpdater(sizeState)
                p1.updateRememberedValue(onFooterSized)
            }
            p1.endReplaceableGroup()

            // The footer keeps bits 10 to 15 of this value, which are bits 19 to 24 of
            // changedFlags. For example, 0x80000 shr 9 is 0x400, which passes the 0x1c00 mask.
            val footerFlags = changedFlags shr 9
            FilterFooter(
                scrollState,
                hasSelection,
                onFooterSized as Function1<*, *>,
                onApply,
                onReset,
                p1,
                footerFlags and 0x1c00 or (footerFlags and 0xe000)
            )
            p1.endReplaceableGroup()
            p1.endReplaceableGroup()
            p1.endNode()
            p1.endReplaceableGroup()
            p1.endReplaceableGroup()

            // Closes the box in reverse order of opening: the two inner groups, the node, then the
            // 1376089335 and -1990474327 groups.
            p1.endReplaceableGroup()
            p1.endReplaceableGroup()
            p1.endNode()
            p1.endReplaceableGroup()
            p1.endReplaceableGroup()
        }

    }
}
