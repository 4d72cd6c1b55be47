package app.util

import app.network.SneakerItem
import by.elmera.network.Asset

/**
 * An asset is found by the start of its name, so "backcatalog" finds "backcatalog.json.gz".
 */
fun List<Asset>.findAssetOrNull(key: String): Asset? = firstOrNull { it.name.startsWith(key) }

fun List<Asset>.findAsset(key: String): Asset =
    findAssetOrNull(key) ?: throw NoSuchElementException("No asset $key")

// A card shows the sneaker's card image, a detail its detail image.
fun List<Asset>.assetFor(item: SneakerItem): Asset =
    findAsset(if (item is SneakerItem.Card) "card" else "detail")
