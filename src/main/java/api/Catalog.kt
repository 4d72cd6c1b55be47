/*
 * Groups the brands, sneakers and filters into one catalog value.
 */
package api

import by.elmera.network.Brand
import by.elmera.network.Sneaker
import app.network.Filter

data class Catalog(
    val brands: List<Brand>,
    val sneakers: List<Sneaker>,
    val filters: List<Filter>
)
