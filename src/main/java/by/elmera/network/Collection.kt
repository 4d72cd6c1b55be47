/*
 * Deserializes a list of sneaker models and exposes each one through Labeled, mapping id, model
 * name and brand name to title, subtitle and description.
 */
package by.elmera.network

import app.network.Labeled
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class Collection(val models: List<Sneaker>) {
    @Serializable
    data class Sneaker(
        @SerialName("model_id")
        val id: String,
        @SerialName("model_name")
        val model: String?,
        @SerialName("brand_name")
        val brand: String?,
        @SerialName("model_url")
        val modelUrl: String?,
        val preview: String?,
    ) : Labeled {

        /**
         * The title is the model id rather than a name, so it is never null even though the type
         * allows it.
         */
        override val title: String?
            get() = id

        override val subtitle: String?
            get() = model

        override val description: String?
            get() = brand
    }
}
