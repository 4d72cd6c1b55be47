/*
 * A filter is a value paired with one of four category types.
 */
package app.network

/**
 * Being a data class, two filters with equal type, value and enabled flag are equal, which is what
 * lets distinct() merge them.
 */
data class Filter(
    val type: FilterType,
    val value: String,
    val enabled: Boolean = true
) {
    enum class FilterType() {
        GENDER(),
        STYLE(),
        HEIGHT(),
        BRANDS(),
    }
}
