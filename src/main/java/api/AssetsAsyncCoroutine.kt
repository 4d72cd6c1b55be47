package api

import app.network.getSharedRenderModel
import by.elmera.network.Sneaker

/**
 * Uses the identity's credentials and returns only the render model's layers.
 */
internal suspend fun assetsAsyncCoroutine(
    sneaker: Sneaker,
    identity: User.Identity,
) = getSharedRenderModel(
    sneaker.id,
    identity.apiKey,
    identity.meta,
    identity.urlMapping,
    identity.privateKey
).renderModel.layers
