/*
 * Registers the app's Koin definitions: shared singletons for preferences, user config, analytics,
 * error store, user, show state, show and screenshot sender, plus one view model definition per
 * screen. Each definition hands construction to a provider or factory object, and those factories
 * pull their own dependencies back out of the Koin scope, so they rely on the singletons declared
 * here. The show configuration is built once from stored preferences and the user config, then
 * passed to the ShowState provider.
 */
package app.koin

import analytics.AnalyticsSink
import api.AppPreferences
import api.ErrorStore
import api.User
import app.navigation.Router
import app.ui.NetworkStatusViewModel
import app.ui.OnboardingViewModel
import app.collection.ui.StudioFeedViewModel
import app.ui.SessionViewModel
import app.ui.ShowViewModel
import app.ui.FeedViewModel
import app.ui.ShowComposable
import app.ui.ShareViewModel
import app.filter.Catalog
import app.collection.ui.CollectionViewModel
import app.show.ShowMode
import app.show.Show
import app.show.ShowState
import by.elmera.ixvivel.sdk.IxvivelCoreSDK
import kotlinx.coroutines.CoroutineScope
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.core.module.Module

/**
 * Serves as a Koin module declaration; its constructor values come from the caller and are passed
 * into the providers that need them.
 */
internal class AppModule(

    private val repository: AppPreferences,
    private val config: User.Config,
    private val sessionState: CrashAnalyticsLogger,
    private val scope: CoroutineScope,
) : (Module) -> Unit {

    override fun invoke(module: Module) {
        with(module) {
            // Koin creates each single lazily on first request and returns that same instance
            // afterwards, so the factories resolving AppPreferences, AnalyticsSink or User share
            // one object.
            single<AppPreferences>(definition = PreferencesProvider(repository))

            single<User.Config>(definition = ConfigProvider(config))

            single<AnalyticsSink>(definition = LoggerProvider(sessionState))

            single<ErrorStore>(definition = ErrorStoreProvider)

            single<User>(definition = UserProvider(sessionState, scope))

            // An empty stored value means no quality was chosen yet.
            val quality = repository.pipelineQuality()
                .takeIf { it.isNotEmpty() }
                ?.let { IxvivelCoreSDK.PipelineQuality.valueOf(it) }
                ?: IxvivelCoreSDK.PipelineQuality.UNKNOWN
            // The show mode flag is read only here, so changing the preference later does not
            // alter the config already built.
            val mode = if (repository.isShowModeActive) ShowMode.Active() else ShowMode.Inactive
            // A stored quality string that matches no PipelineQuality constant name makes valueOf
            // throw while this module is being declared, whereas an empty one yields UNKNOWN.
            val showConfig = ShowState.Config(quality, mode, config.sdkOptions, config.sdkKey, config.sdkUserId)

            single<ShowState>(definition = ShowStateProvider(showConfig, sessionState))

            single<Show>(definition = ShowProvider)

            // The sender gets the coroutine scope passed into this module, not a Koin scope.
            single<ScreenshotSender>(definition = ScreenshotSenderFactory(scope))

            // Each viewModel definition gives every requesting ViewModelStoreOwner its own
            // instance, unlike the singles above.
            viewModel<OnboardingViewModel>(definition = OnboardingViewModelFactory)

            viewModel<SessionViewModel>(definition = SessionViewModelFactory)

            viewModel<Router>(definition = RouterFactory)

            viewModel<StudioFeedViewModel>(definition = StudioFeedViewModelFactory)

            viewModel<FeedViewModel>(definition = FeedViewModelFactory)

            viewModel<ShowComposable.ShowViewModel>(definition = DetailsViewModelFactory)

            viewModel<ShowViewModel>(definition = ShowViewModelFactory)

            viewModel<NetworkStatusViewModel>(definition = NetworkStatusViewModelFactory)

            viewModel<ShareViewModel>(definition = ShareViewModelFactory)

            viewModel<Catalog.Model>(definition = CatalogViewModelFactory)

            viewModel<CollectionViewModel>(definition = CollectionViewModelFactory)
        }
    }
}
