/*
 * Renders the sneaker detail screen as a composable. A Koin-provided ShowViewModel supplies the
 * sneaker and loads its images, while a Router taken from the hosting activity closes the screen
 * and pushes the try-on screen. With no sneaker, the screen pops itself instead of drawing.
 */
package app.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.platform.LocalContext
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModel
import by.elmera.network.Sneaker
import api.User
import analytics.AnalyticsSink
import app.cards.LocalImageUrl
import app.navigation.Router
import app.network.SneakerItem
import org.koin.androidx.compose.getViewModel
import org.koin.androidx.viewmodel.ext.android.getViewModel

object ShowComposable {

    @Composable
    fun Show(showTryOn: Boolean) {

        val showViewModel: ShowViewModel = getViewModel()

        // The cast throws if the composable is hosted outside a FragmentActivity; the activity
        // scope lets this Router be the one fragments get through sharedViewModel.
        val context = LocalContext.current as FragmentActivity
        val navigationViewModel: Router = context.getViewModel()

        // On null, pop() runs and the function returns before any content is composed.
        val sneaker = showViewModel.sneaker ?: return Unit.also { navigationViewModel.pop() }

        // Images on this screen are loaded through the user of the view model
        CompositionLocalProvider(LocalImageUrl provides { showViewModel.loadImage(it) }) {
            SneakerScreenContent(
                onClose = navigationViewModel::pop,
                index = 0,
                sneaker = sneaker,
                showTryOn = showTryOn,
                // The try-on screen opens with this sneaker, which is the user's selected one.
                onTryOn = { navigationViewModel.push(Screen.CatalogTryOn()) },
                onBuy = BuyInStoreClick(context, sneaker, showViewModel)
            )
        }
    }


    class ShowViewModel(
        val user: User,
        val analytics: AnalyticsSink
    ) : ViewModel() {

        /**
         * Read once when the view model is built, so later changes to user.sneaker do not reach
         * this screen.
         */
        val sneaker: Sneaker? = user.sneaker.value

        fun loadImage(image: SneakerItem) = user.sneakerImageAsync(image)

    }


}
