package app.network

import by.elmera.network.Brand
import by.elmera.network.Sneaker
import io.ktor.client.request.post
import io.ktor.http.takeFrom
import kotlinx.serialization.decodeFromString

/**
 * Joins each sneaker's gender, style, height and brand filters, then drops repeats across sneakers.
 */
fun List<Sneaker>.toFilters(): List<Filter> {
    val list: MutableList<Filter> = mutableListOf()
    this.forEach {
        list += it.genderFilters + it.styleFilters + it.heightFilters + it.brandFilters
    }
    return list.distinct()
}

/**
 * Decoding throws if the body is not a JSON list of Brand.
 */
suspend fun fetchBrands(route: String): List<Brand> {
    val text: String = client.post<String> {
        url.takeFrom(route)
    }

    return json.decodeFromString<List<Brand>>(text)
}
