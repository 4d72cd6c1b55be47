/*
 * Models one sneaker record decoded from JSON, mapping short and snake_case wire keys onto
 * properties, with InstantSerializer turning live and retired_at into Instants. Each tag list is
 * wrapped into typed Filter objects at construction, and the Labeled members expose code, model
 * and brand as title, subtitle and description.
 */
package by.elmera.network

import kotlinx.datetime.Instant
import app.network.Filter
import app.network.InstantSerializer
import app.network.Labeled
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.Transient

/**
 * Fields with defaults may be missing from the input: product and retiredAt then stay null and the
 * tag lists stay empty.
 */
@Serializable
data class Sneaker(

    @SerialName("code")
    val id: String,

    @SerialName("brand")
    val brand: String,

    @SerialName("model")
    val model: String,

    @SerialName("url")
    val url: String,

    @SerialName("color")
    val color: String,

    @SerialName("desc")
    val desc: String,

    @Serializable(InstantSerializer::class)
    @SerialName("live")
    val live: Instant,

    @SerialName("tags")
    val tags: String,

    @SerialName("family")
    val family: String,

    @SerialName("price")
    val price: String,

    @SerialName("product")
    val product: String? = null,

    @SerialName("brand_tags")
    val brandTags: List<String> = emptyList(),

    @SerialName("gender_tags")
    val genderTags: List<String> = emptyList(),

    @SerialName("style_tags")
    val styleTags: List<String> = emptyList(),

    @SerialName("height_tags")
    val heightTags: List<String> = emptyList(),

    @Serializable(InstantSerializer::class)
    @SerialName("retired_at")
    val retiredAt: Instant? = null,

) : Labeled {

    /**
     * Transient keeps these derived lists out of serialization; they are rebuilt from the tag
     * lists on every construction, so an empty tag list gives no filters.
     */
    @Transient
    val genderFilters = genderTags.map { Filter(Filter.FilterType.GENDER, it) }

    @Transient
    val styleFilters = styleTags.map { Filter(Filter.FilterType.STYLE, it) }

    @Transient
    val heightFilters = heightTags.map { Filter(Filter.FilterType.HEIGHT, it) }

    @Transient
    val brandFilters = brandTags.map { Filter(Filter.FilterType.BRANDS, it) }

    override val title: String get() = id
    override val subtitle: String get() = model
    override val description: String get() = brand
}
