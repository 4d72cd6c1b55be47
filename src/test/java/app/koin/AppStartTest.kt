/*
 * Checks that the Robolectric application is App and that Koin, started by it, resolves each
 * definition the test asks for. Each binding resolves to the expected type, the show config has a
 * non-empty SDK key, and every view model can be built. Koin is stopped after each test so the
 * next application start can start it again.
 */
package app.koin

import analytics.AnalyticsSink
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import api.AppPreferences
import api.User
import app.collection.ui.CollectionViewModel
import app.collection.ui.StudioFeedViewModel
import app.filter.Catalog
import app.navigation.Router
import app.show.ShowState
import app.ui.FeedViewModel
import app.ui.NetworkStatusViewModel
import app.ui.OnboardingViewModel
import app.ui.SessionViewModel
import app.ui.ShareViewModel
import app.ui.ShowComposable
import app.ui.ShowViewModel
import by.elmera.androidkicks.App
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.koin.core.context.stopKoin
import org.koin.core.parameter.parametersOf
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import prefs.Settings

@RunWith(RobolectricTestRunner::class)
class AppStartTest {

    @After
    fun stopApp() = stopKoin()

    @Test
    fun theAppStartsKoinWithEveryDefinitionOfAppModule() {
        // Robolectric creates the manifest's application, whose start brings up Koin.
        assertTrue(RuntimeEnvironment.getApplication() is App)
        val koin = GlobalContext.get()
        assertTrue(koin.get<AppPreferences>() is Settings)
        assertTrue(koin.get<User>() is User.Impl)
        assertTrue(koin.get<AnalyticsSink>() is CrashAnalyticsLogger)
        // A non-empty key shows the show config was filled in, not left blank.
        assertTrue(koin.get<ShowState>().config.sdkKey.isNotEmpty())
        // Resolving each view model proves that its definition and all its dependencies resolve.
        val models: List<ViewModel> = listOf(
            koin.get<OnboardingViewModel>(), koin.get<SessionViewModel>(),
            koin.get<Router> { parametersOf(SavedStateHandle()) }, koin.get<StudioFeedViewModel>(),
            koin.get<FeedViewModel>(), koin.get<ShowComposable.ShowViewModel>(), koin.get<ShowViewModel>(),
            koin.get<NetworkStatusViewModel>(), koin.get<ShareViewModel>(), koin.get<Catalog.Model>(),
            koin.get<CollectionViewModel>(),
        )
        // No two entries are equal, so no two requests returned the same object.
        assertTrue(models.size == models.toSet().size)
    }
}
