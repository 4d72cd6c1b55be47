/*
 * Orders items by Filter value, nulls first; non-Filter items throw ClassCastException.
 */
package app.filter

import app.network.Filter

class FilterValueComparator<T> : Comparator<T> {
    override fun compare(
        a: T,
        b: T
    ): Int {
        return compareValues((a as Filter).value, (b as Filter).value)
    }
}
