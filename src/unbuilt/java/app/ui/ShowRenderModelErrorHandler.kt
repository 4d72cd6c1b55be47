package app.ui

import by.elmera.androidkicks.app.network.RenderModel

/**
 * Sets [renderModel] on [showModel] again when an error occurs.
 */
class ShowRenderModelErrorHandler(
    private val showModel: ShowModel,
    private val renderModel: RenderModel,
) {
    /**
     * The error itself is ignored; any failure restores the same renderModel.
     */
    suspend fun handle(error: Throwable) {
        showModel.setRenderModel(renderModel)
    }
}
