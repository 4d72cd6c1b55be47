/*
 * Hosts every screen of the app as fragments inside this activity and turns router screens into
 * fragment transactions. The session view model's user state, a FilterMode, is shared: deep links
 * set it, onAppClose resets it, and the BrandPage branch of push reads it to choose whether to add
 * a back-stack entry. onCreate runs the setup in order: Play services check, edge-to-edge window,
 * immediate update check, the router back job, deep link, user start, SDK preparation, sign-out,
 * and finally Splash when the router has no screen. releaseResources undoes the started work and
 * runs from onDestroy or when the router is destroyed.
 */
package by.elmera.androidkicks.ui

import analytics.AnalyticsSink
import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.WindowInsets
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.commit
import androidx.fragment.app.commitNow
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import app.collection.ui.StudioCollectionFragment
import app.collection.ui.StudioFeedFragment
import api.FilterMode
import app.navigation.createCameraPermissionRequester
import app.navigation.Router
import app.navigation.RouterBackPressJob
import app.navigation.setDarkStatusBar
import app.navigation.Screen as NavScreen
import app.services.hasPlayServices
import app.ui.ConsentDialogFragment
import app.ui.FamilyPolicyFragment
import app.ui.FeedFragment
import app.ui.MenuFragment
import app.ui.OnboardingFragment
import app.ui.OverlayFragment
import app.ui.PolicyFragment
import app.ui.PrepareSdkCoroutine
import app.ui.Screen
import app.ui.SessionViewModel
import app.ui.ShareFragment
import app.ui.ShowViewModel
import app.ui.SplashFragment
import app.ui2.CatalogFragment
import app.ui2.SneakersPageFragment
import app.ui2.BrandsFilterFragment
import app.ui2.CatalogFiltersFragment
import app.ui2.DetailsFragment
import app.ui2.BrandPageFragment
import app.ui2.CatalogSneakerDetailsFragment
import by.elmera.apps.ixvivel.R
import com.google.android.gms.common.GoogleApiAvailability
import com.google.android.gms.common.GooglePlayServicesNotAvailableException
import com.google.android.play.core.appupdate.AppUpdateManagerFactory
import com.google.android.play.core.install.model.AppUpdateType
import com.google.android.play.core.install.model.UpdateAvailability
import com.google.android.play.core.tasks.TaskExecutors
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import org.koin.android.ext.android.get
import org.koin.androidx.viewmodel.ext.android.stateViewModel
import org.koin.androidx.viewmodel.ext.android.viewModel
import org.koin.androidx.viewmodel.scope.emptyState

/**
 * Only a holder for the UI activity; it declares nothing of its own.
 */
class Main {

    /**
     * The layout passed to the constructor is inflated as the content view, and it must contain
     * the container and overlay ids that push uses.
     */
    class UI : AppCompatActivity(R.layout.main) {

        // region ViewModel
        private var signOutJob: Job? = null

        /**
         * The getter of mainViewModel would otherwise compile to getMainViewModel(), the same JVM
         * signature as the explicit function below, so it is renamed.
         */
        @get:JvmName("sessionViewModel")
        val mainViewModel: SessionViewModel by viewModel()

        /**
         * Not delegated with by, so this holds the Lazy itself and callers read it through .value,
         * as releaseResources does.
         */
        val showViewModel = viewModel<ShowViewModel>()

        /**
         * Renamed for the same JVM clash as mainViewModel, here with getRouterViewModel().
         */
        @get:JvmName("router")
        private val routerViewModel: Router by stateViewModel(state = emptyState())

        init {
            // The camera permission request has to be registered before the activity is created.
            createCameraPermissionRequester(this)
            // At construction the lifecycle is INITIALIZED, so this passes; it fails only if the
            // object is built after onCreate has already run. Activity result registration must
            // happen before STARTED.
            require(lifecycle.currentState <= Lifecycle.State.CREATED) {
                "Create not too late, fast you be, onCreate is last chance..."
            }
            val response = CompletableDeferred<Boolean>()
            registerForActivityResult(ActivityResultContracts.RequestPermission(), response::complete)
        }

        /**
         * Used by the companion's handleDeepLink and by the lambdas built in onCreate.
         */
        fun getMainViewModel(): SessionViewModel {
            return mainViewModel
        }

        fun getRouterViewModel(): Router {
            return routerViewModel
        }

        // endregion

        // region Activity init

        fun releaseResources() {
            // Cancels the sign-out launched in onCreate before stopping the user and show sources.
            // This runs from onDestroy and also from the router's destroy callback, so it can run
            // more than once for one activity.
            signOutJob?.cancel()

            getMainViewModel().user.stop()
            showViewModel.value.show.stop()
        }

        /**
         * The Play services resolution dialog and the immediate update flow both use request code
         * 1, so a cancel from either one ends the activity.
         */
        override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
            super.onActivityResult(requestCode, resultCode, data)

            if (requestCode == REQUEST_CODE_RESOLUTION) {
                if (resultCode == Activity.RESULT_CANCELED) {
                    finish()
                }
            }
        }

        override fun onCreate(savedInstanceState: Bundle?) {
            super.onCreate(savedInstanceState)

            // Cancelling the Play services error dialog calls this empty lambda, so the cancel
            // listener itself does nothing.
            val onCancel: () -> Unit = {}
            val analytics: AnalyticsSink = get()

            // When services are missing, the status code is logged first; a resolution dialog is
            // shown only for user-resolvable statuses, and otherwise startup continues without
            // services.
            if (!hasPlayServices(this)) {
                val googleApiAvailability = GoogleApiAvailability.getInstance()
                val status = googleApiAvailability.isGooglePlayServicesAvailable(this)

                analytics.logError(
                    GooglePlayServicesNotAvailableException(status),
                    "No services. ConnectionResult: $status"
                )

                if (googleApiAvailability.isUserResolvableError(status)) {
                    googleApiAvailability.showErrorDialogFragment(
                        this,
                        status,
                        REQUEST_CODE_RESOLUTION,
                        DialogInterface.OnCancelListener { onCancel() }
                    )
                }
            }

            // Does nothing with the insets it receives; the listener below still needs a function
            // to call.
            val onInsetsGot: (WindowInsets) -> Unit = {}
            // From API 30 the window stops fitting system windows so content draws behind the
            // bars; older versions get the same layout through the deprecated visibility flags.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                window.setDecorFitsSystemWindows(false)
                window.insetsController?.show(WindowInsets.Type.systemBars())
            } else {
                @Suppress("DEPRECATION")
                window.decorView.systemUiVisibility =
                    View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
            }
            // Returns the insets unchanged and unconsumed, so the decor view's children still
            // receive them after the callback.
            window.decorView.setOnApplyWindowInsetsListener { _, insets ->
                onInsetsGot(insets)
                insets
            }
            // Asks for a fresh insets pass so the listener runs for the current window.
            window.decorView.requestApplyInsets()

            val updater = AppUpdateManagerFactory.create(this)
            val appUpdateInfoTask = updater.appUpdateInfo
            // Runs on the main thread because starting the flow needs this activity. The flow
            // starts only when an update is available and IMMEDIATE is allowed; a failed task has
            // no listener and shows no prompt.
            appUpdateInfoTask.addOnSuccessListener(TaskExecutors.MAIN_THREAD) { appUpdateInfo ->
                if (appUpdateInfo.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE &&
                    appUpdateInfo.isUpdateTypeAllowed(AppUpdateType.IMMEDIATE)
                ) {
                    updater.startUpdateFlowForResult(
                        appUpdateInfo,
                        AppUpdateType.IMMEDIATE,
                        this,
                        REQUEST_CODE_RESOLUTION
                    )
                }
            }

            setDarkStatusBar()

            val router = getRouterViewModel()

            // Handed to RouterBackPressJob so router teardown also releases the user and show
            // sources.
            val onRouterDestroy: () -> Unit = {
                releaseResources()
            }

            // Returns true to keep the app open. If the state is BrandPage, it resets to
            // EmptyPage, pushes TryOn with true, launches signOut and returns true. Any other
            // state is also reset to EmptyPage, but it returns false so the close goes ahead.
            val onAppClose: () -> Boolean = {
                if (getMainViewModel().user.state.value is FilterMode.BrandPage) {
                    getMainViewModel().user.setState(FilterMode.EmptyPage)

                    getRouterViewModel().push(Screen.TryOn(), true)

                    lifecycleScope.launch {
                        getMainViewModel().signOut()
                    }

                    true
                } else {
                    getMainViewModel().user.setState(FilterMode.EmptyPage)
                    false
                }
            }

            // Maps each router screen to one transaction. R.id.container holds the main screen and
            // R.id.overlay a second layer. Custom animations are given as enter, exit, popEnter,
            // popExit, so a 0 popEnter leaves the returning screen unanimated. A screen that
            // matches no branch commits nothing.
            val push: FragmentManager.(NavScreen) -> Unit = { screen ->
                when (screen) {
                    is Screen.Splash -> {
                        // commitNow cannot be combined with addToBackStack, so Splash and
                        // Onboarding replace synchronously and leave no entry to pop back to.
                        commitNow {
                            setReorderingAllowed(true)
                            replace(R.id.container, SplashFragment::class.java, null, screen.routeName())
                        }
                    }

                    is Screen.Onboarding -> {
                        commitNow {
                            setReorderingAllowed(true)
                            replace(R.id.container, OnboardingFragment::class.java, null, screen.routeName())
                        }
                    }

                    is Screen.FamilyPolicy -> {
                        // The three-argument add uses container id 0, so the fragment goes into no
                        // layout container and the current screen stays under it; popping the
                        // entry removes it.
                        commit {
                            setReorderingAllowed(true)
                            setCustomAnimations(
                                R.anim.slide_up_enter,
                                R.anim.empty,
                                0,
                                R.anim.slide_up_exit
                            )
                            addToBackStack(screen.routeName())
                            add(FamilyPolicyFragment::class.java, null, screen.routeName())
                        }
                    }

                    is Screen.UploadConsent -> {
                        // Same pattern as FamilyPolicy: added without a container, named by route,
                        // removed by a pop.
                        commit {
                            setReorderingAllowed(true)
                            setCustomAnimations(
                                R.anim.slide_up_enter,
                                R.anim.empty,
                                0,
                                R.anim.slide_up_exit
                            )
                            addToBackStack(screen.routeName())
                            add(ConsentDialogFragment::class.java, null, screen.routeName())
                        }
                    }

                    is Screen.TryOn -> {
                        commit {
                            setReorderingAllowed(true)
                            // MenuFragment is added over android.R.id.content and is not on the
                            // back stack, so back never removes it; a later TryOn keeps the one
                            // there. Feed and Overlay replace whatever their containers hold.
                            if (findFragmentByTag(screen.menu) == null) {
                                add(android.R.id.content, MenuFragment::class.java, null, screen.menu)
                            }
                            replace(R.id.container, FeedFragment::class.java, null, screen.feed)
                            replace(R.id.overlay, OverlayFragment::class.java, null, screen.overlay)
                        }
                    }

                    is Screen.Details -> {
                        commit {
                            setReorderingAllowed(true)
                            setCustomAnimations(
                                R.anim.slide_up_enter,
                                R.anim.empty,
                                0,
                                R.anim.slide_up_exit
                            )
                            addToBackStack(screen.route)
                            replace(R.id.container, DetailsFragment::class.java, null, screen.route)
                        }
                    }

                    is Screen.Share -> {
                        commit {
                            setReorderingAllowed(true)
                            setCustomAnimations(
                                R.anim.slide_up_enter,
                                R.anim.empty,
                                0,
                                R.anim.slide_up_exit
                            )
                            addToBackStack(screen.route)
                            replace(R.id.container, ShareFragment::class.java, null, screen.route)
                        }
                    }

                    is Screen.Paper -> {
                        // Uses the screen title, not a route, as both the back-stack name and the
                        // fragment tag.
                        commit {
                            setReorderingAllowed(true)
                            setCustomAnimations(
                                R.anim.slide_to_start_enter,
                                R.anim.empty,
                                0,
                                R.anim.slide_to_start_exit
                            )
                            addToBackStack(screen.title)
                            replace(R.id.container, PolicyFragment::class.java, null, screen.title)
                        }
                    }

                    is Screen.StudioCollection -> {
                        // Has no back-stack entry, so back cannot undo this replace.
                        commit {
                            setReorderingAllowed(true)
                            replace(R.id.container, StudioCollectionFragment::class.java, null, screen.route)
                        }
                    }

                    is Screen.StudioTryOn -> {
                        // The fragment is tagged with feed, the back-stack entry is named with
                        // route, and no animations are set.
                        commit {
                            setReorderingAllowed(true)
                            replace(R.id.container, StudioFeedFragment::class.java, null, screen.feed)
                            addToBackStack(screen.route)
                        }
                    }

                    is Screen.Catalog -> {
                        commit {
                            setReorderingAllowed(true)
                            setCustomAnimations(
                                R.anim.slide_to_start_enter,
                                R.anim.empty,
                                0,
                                R.anim.slide_to_start_exit
                            )
                            addToBackStack(screen.routeName())
                            replace(R.id.container, CatalogFragment::class.java, null, screen.routeName())
                        }
                    }

                    is Screen.BrandPage -> {
                        // Read before the transaction starts. Example: after a brand link sets
                        // FilterMode.BrandPage("x"), a BrandPage push gets no entry, so back
                        // reaches an empty stack and onAppClose sends the user to TryOn. From any
                        // other state the page gets an entry and back simply pops it.
                        val userState = getMainViewModel().user.state
                        val keepInBackStack = userState.value !is FilterMode.BrandPage
                        commit {
                            setReorderingAllowed(true)
                            setCustomAnimations(
                                R.anim.slide_to_start_enter,
                                R.anim.empty,
                                0,
                                R.anim.slide_to_start_exit
                            )
                            if (keepInBackStack) {
                                addToBackStack(screen.routeName())
                            }
                            replace(R.id.container, BrandPageFragment::class.java, null, screen.routeName())
                        }
                    }

                    is Screen.SneakersPage -> {
                        commit {
                            setReorderingAllowed(true)
                            setCustomAnimations(
                                R.anim.slide_to_start_enter,
                                R.anim.empty,
                                0,
                                R.anim.slide_to_start_exit
                            )
                            addToBackStack(screen.routeName())
                            replace(R.id.container, SneakersPageFragment::class.java, null, screen.routeName())
                        }
                    }

                    is Screen.CatalogFilters -> {
                        commit {
                            setReorderingAllowed(true)
                            setCustomAnimations(
                                R.anim.slide_up_enter,
                                R.anim.empty,
                                0,
                                R.anim.slide_up_exit
                            )
                            addToBackStack(screen.route)
                            replace(R.id.container, CatalogFiltersFragment::class.java, null, screen.route)
                        }
                    }

                    is Screen.BrandsFilter -> {
                        commit {
                            setReorderingAllowed(true)
                            setCustomAnimations(
                                R.anim.slide_to_start_enter,
                                R.anim.empty,
                                0,
                                R.anim.slide_to_start_exit
                            )
                            addToBackStack(screen.route)
                            replace(R.id.container, BrandsFilterFragment::class.java, null, screen.route)
                        }
                    }

                    is Screen.CatalogSneakerDetails -> {
                        commit {
                            setReorderingAllowed(true)
                            setCustomAnimations(
                                R.anim.slide_up_enter,
                                R.anim.empty,
                                0,
                                R.anim.slide_up_exit
                            )
                            addToBackStack(screen.routeName())
                            // Passes a new instance instead of a class, so the fragment gets no
                            // arguments bundle from this call.
                            replace(R.id.container, CatalogSneakerDetailsFragment(), screen.routeName())
                        }
                    }

                    is Screen.CatalogTryOn -> {
                        // Both containers are replaced in one transaction with one entry, so a
                        // single pop restores the main screen and the overlay together.
                        commit {
                            setReorderingAllowed(true)
                            setCustomAnimations(
                                R.anim.slide_down_enter,
                                R.anim.slide_up_exit,
                                R.anim.slide_up_enter,
                                R.anim.slide_down_exit
                            )
                            addToBackStack(screen.route)
                            replace(R.id.container, FeedFragment::class.java, null, screen.feed)
                            replace(R.id.overlay, OverlayFragment::class.java, null, screen.overlay)
                        }
                    }
                }
            }

            val fragmentManager = supportFragmentManager
            // Back goes to the router, and the router's actions become fragment transactions from
            // CREATED onward. The activity closes only when the back stack is empty and onAppClose
            // does not consume the event.
            lifecycleScope.launchWhenCreated {
                // Receives push, onAppClose and onRouterDestroy, so all navigation, app-close and
                // teardown decisions flow through this job.
                RouterBackPressJob(this@UI, router, push, fragmentManager, onAppClose, onRouterDestroy).run()
            }

            val intent = intent

            lifecycleScope.launch {
                // This handles only the intent that created the activity, and only once: a
                // recreated activity (after a rotation) has handled it already. Later intents come
                // through onNewIntent.
                if (savedInstanceState == null) intent.data?.let { handleDeepLink(this@UI, it) }
            }

            // Paired with the stop in releaseResources.
            getMainViewModel().user.start()

            // Launched on the lifecycle scope, so the preparation is cancelled when the activity
            // is destroyed.
            lifecycleScope.launch { PrepareSdkCoroutine(this@UI).run() }

            // Runs on every creation, recreation included. The job is kept so that
            // releaseResources can cancel a sign-out still in progress.
            signOutJob = lifecycleScope.launch {
                getMainViewModel().signOut()
            }

            // The router comes from a state view model that can outlive the activity, so Splash is
            // pushed only when no current screen exists yet.
            if (getRouterViewModel().current.value == null) {
                getRouterViewModel().push(Screen.Splash)
            }
        }

        override fun onDestroy() {
            // Released before super so the sources stop while the activity is still valid.
            releaseResources()
            super.onDestroy()
        }

        override fun onNewIntent(intent: Intent) {
            super.onNewIntent(intent)

            // Every new intent that carries data is handled, with no saved-state check. The
            // activity's intent property is not replaced here, so onCreate's captured intent stays
            // the original.
            lifecycleScope.launch {
                intent.data?.let { handleDeepLink(this@UI, it) }
            }
        }

        // endregion

        companion object {

            const val DEFAULT_INDEX = 0

            /**
             * Shared by the Play services resolution dialog and the update flow and checked in
             * onActivityResult.
             */
            private const val REQUEST_CODE_RESOLUTION = 1

            /**
             * demo_link wins over brand: for ?demo_link=a&brand=b the state becomes Studio("a")
             * and brand is ignored. With neither parameter nothing changes. In each branch the
             * state is set first, so the Splash pushed with true starts from it, and then the
             * coroutine suspends on signOut.
             */
            private suspend fun handleDeepLink(activity: UI, uri: Uri) {
                val demoLink = uri.getQueryParameter("demo_link")
                if (demoLink != null) {
                    activity.getMainViewModel().user.setState(
                        FilterMode.Studio(demoLink)
                    )

                    activity.getRouterViewModel().push(Screen.Splash, true)

                    activity.getMainViewModel().signOut()
                } else {
                    val brand = uri.getQueryParameter("brand")
                    if (brand != null) {
                        activity.getMainViewModel().user.setState(
                            FilterMode.BrandPage(brand)
                        )

                        activity.getRouterViewModel().push(Screen.Splash, true)

                        activity.getMainViewModel().signOut()
                    }
                }
            }
        }

    }
}
