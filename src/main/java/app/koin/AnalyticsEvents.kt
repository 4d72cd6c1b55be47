package app.koin

import analytics.AnalyticsSink
import analytics.ModelError
import api.FilterMode
import app.network.Labeled

/**
 * Where a sneaker was shown: the catalog feed, a brand page or a studio collection.
 */
enum class Source(val label: String) {
    CATALOG("catalog"),
    BRAND("brand"),
    STUDIO("studio"),
}

val FilterMode.sourceOf: Source
    get() = when (this) {
        FilterMode.EmptyPage -> Source.CATALOG
        is FilterMode.BrandPage -> Source.BRAND
        is FilterMode.Studio -> Source.STUDIO
    }

/**
 * The parameters every sneaker event carries: its id, model and brand, and where it was shown.
 */
fun buildSneakerParams(sneaker: Labeled, source: Source): Array<Pair<String, Any>> = arrayOf(
    "SKU" to sneaker.title.orEmpty(),
    "Model" to sneaker.subtitle.orEmpty(),
    "Brand" to sneaker.description.orEmpty(),
    "source" to source.label,
)

fun AnalyticsSink.logSneakerSelected(sneaker: Labeled, position: Int, source: Source) =
    logEvent("Sneaker selected", *buildSneakerParams(sneaker, source), "Position" to position.toString())

fun AnalyticsSink.logDetailsShown(sneaker: Labeled, source: Source) =
    logEvent("Details shown", *buildSneakerParams(sneaker, source))

fun AnalyticsSink.logErrorEvent(sneaker: Labeled, error: ModelError, source: Source) =
    logEvent("Model error", *buildSneakerParams(sneaker, source), "Error" to error.message)
