/*
 * Plain JUnit tests of the catalog's filter rules on five sneakers from a local helper.
 * filterSneakers is checked with and without byLocation, with a sneaker that lacks a value and
 * with no filters. toFilters is checked for listing each brand, gender, style and height value
 * exactly once.
 */
package app.layout

import app.layout.LayoutUtils.Companion.filterSneakers
import app.network.Filter
import app.network.Filter.FilterType
import app.network.toFilters
import by.elmera.network.Sneaker
import kotlinx.datetime.Instant
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Test

class FilterRulesTest {

    /**
     * Each sneaker's brand list holds only its own brand, and every sneaker gets the height "low";
     * only id, brand, genders and styles vary.
     */
    private fun sneaker(id: String, brand: String, genders: List<String>, styles: List<String> = listOf("run")) =
        Sneaker(id, brand, "m$id", "u", "c", "d", Instant.DISTANT_PAST, "", "", "1", null,
            listOf(brand), genders, styles, listOf("low"))

    private val sneakers = listOf(
        sneaker("1", "Nova", listOf("men")),
        sneaker("2", "Nova", listOf("women")),
        sneaker("3", "Arc", listOf("men", "women")),
        sneaker("4", "Nova", listOf("men", "kids"), styles = listOf("court")),
        sneaker("5", "Arc", emptyList()),
    )

    @Test
    fun brandAndGenderGiveExactlyTheMatchingSneakers() {
        val chosen = listOf(Filter(FilterType.BRANDS, "Nova"), Filter(FilterType.GENDER, "men"))
        // Nova and men match 1 (Nova, men) and 4 (Nova, men and kids); 2 is women only, and 3 is
        // the wrong brand.
        assertEquals(listOf("1", "4"), sneakers.filterSneakers(chosen, true).map { it.id })
        // Without byLocation the brand is not a rule: every men's sneaker matches.
        assertEquals(listOf("1", "3", "4"), sneakers.filterSneakers(chosen, false).map { it.id })
        // A sneaker with no value for a type never matches, even when that type is not chosen.
        assertEquals(emptyList<String>(), listOf(sneakers[4]).filterSneakers(listOf(Filter(FilterType.STYLE, "run")), true))
        // With no filters the same list instance comes back, not a copy.
        assertSame(sneakers, sneakers.filterSneakers(emptyList(), true))
    }

    @Test
    fun toFiltersListsEachValueOnce() {
        val filters = sneakers.toFilters()
        // Any duplicate would make distinct() shorter than the list.
        assertEquals(filters.distinct(), filters)
        assertEquals(
            setOf("Nova", "Arc", "men", "women", "kids", "run", "court", "low"),
            filters.map { it.value }.toSet()
        )
        // Eight values: two brands, three genders, two styles and one height. Sneaker 5 has no
        // genders and adds no value.
        assertEquals(8, filters.size)
    }
}
