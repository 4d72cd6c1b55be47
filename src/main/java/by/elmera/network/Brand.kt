/*
 * Serializable brand record whose image path is read from the image_url key.
 */
package by.elmera.network

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class Brand(
    val name: String,
    val description: String,
    @SerialName("image_url")
    val imagePath: String?
) {
    companion object {
        /**
         * Placeholder brand with empty texts and no image path.
         */
        fun empty(): Brand {
            return Brand("", "", null)
        }
    }
}
