package api

import app.network.getSharedRenderModel
import by.elmera.network.Sneaker

/**
 * Uses the identity's credentials and returns only the render model's assets.
 */
internal suspend fun loadAssets(
    sneaker: Sneaker,
    identity: User.Identity,
) = getSharedRenderModel(
    sneaker.id,
    identity.apiKey,
    identity.meta,
    identity.blobPaths,
    identity.privateKey
).renderModel.assets
