/*
 * Holds a kotlinx-serializable payload with a client id, a key string and a nested render model,
 * and maps each field to a snake_case serial name.
 */
package by.elmera.network

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class SharedRenderModel(
    @SerialName("client_id")
    val clientId: String,
    @SerialName("enc_key")
    val encKey: String,
    @SerialName("render_model")
    val renderModel: RenderModel,
) {
    /**
     * Holds the item id and its asset list, and is encoded as the render_model object inside the
     * outer payload.
     */
    @Serializable
    data class RenderModel(
        @SerialName("item_id")
        val itemId: String,
        @SerialName("assets")
        val assets: List<Asset>
    )
}
