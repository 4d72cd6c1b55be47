package app.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.platform.LocalContext
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModel
import by.elmera.network.Sneaker
import api.User
import analytics.AnalyticsSink
import by.elmera.androidkicks.app.image.LocalImageLoader
import app.navigation.Router
import by.elmera.androidkicks.app.network.Image
import org.koin.androidx.compose.getViewModel

object ShowComposable {

    @Composable
    fun Show(show: Boolean) {

        val showViewModel: ShowViewModel = getViewModel()

        // Activity-scoped, so all screens share one router; the cast throws if the context is not
        // a FragmentActivity.
        val navigationViewModel: Router = getViewModel(owner = LocalContext.current as FragmentActivity)

        // Without a sneaker the screen pops itself instead of rendering.
        val sneaker = showViewModel.sneaker ?: return navigationViewModel.pop()

        // Images on this screen are loaded through the user of the view model
        CompositionLocalProvider(LocalImageLoader provides { showViewModel.loadImage(it) }) {
            ShowComposables.Composable(
                sneaker = sneaker,
                show = show,
                onClick = navigationViewModel::pop,
                onBuy = {
                    showViewModel.analytics.logEvent("buy")
                },
                onClose = navigationViewModel::pop
            )
        }
    }


    class ShowViewModel(
        private val user: User,
        val analytics: AnalyticsSink
    ) : ViewModel() {

        /**
         * Read once at construction; later user.sneaker changes never reach this screen.
         */
        val sneaker: Sneaker? = user.sneaker.value

        fun loadImage(image: Image) = user.loadImage(image)

    }


}
