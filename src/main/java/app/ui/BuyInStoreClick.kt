/*
 * Opens the sneaker's store link when invoked as a click handler, then logs a "Buy in store
 * clicked" analytics event with parameters built from the sneaker and the current user state; the
 * event is logged after openLink returns.
 */
package app.ui

import android.content.Context
import app.koin.buildSneakerParams
import app.koin.sourceOf
import app.navigation.openLink
import by.elmera.network.Sneaker

class BuyInStoreClick(
    private val context: Context,
    private val sneaker: Sneaker,
    private val viewModel: ShowComposable.ShowViewModel
) : Function0<Unit> {
    override operator fun invoke() =
        context.openLink(
            // Links without an http(s) scheme get https:// in front
            sneaker.url.let {
                if (it.startsWith("http://", true) || it.startsWith("https://", true)) it
                else "https://${sneaker.url}"
            }
        ).run {
            viewModel.analytics.logEvent(
                "Buy in store clicked",
                *buildSneakerParams(
                    sneaker,
                    viewModel.user.state.value.sourceOf
                )
            )
        }
}
