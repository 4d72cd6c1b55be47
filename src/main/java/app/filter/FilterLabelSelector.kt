/*
 * Singleton function that maps a Filter to its display text, its value.
 */
package app.filter

import app.network.Filter

object FilterLabelSelector : (Filter) -> String {
    override fun invoke(filter: Filter): String = filter.value
}
