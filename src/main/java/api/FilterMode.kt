/*
 * A filter mode is an empty page, a studio by collection URL, or a brand page.
 */
package api

sealed class FilterMode {
    object EmptyPage : FilterMode()
    data class Studio(val url: CollectionUrl) : FilterMode()
    data class BrandPage(val brandName: String) : FilterMode()
}

typealias CollectionUrl = String
