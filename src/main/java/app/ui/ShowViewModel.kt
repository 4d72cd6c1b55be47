/*
 * Drives a sneaker show screen by turning the user's mode and the show's state into flows the UI
 * observes, and sneaker picks into render calls on the show. Shared MutableStateFlow flags for
 * loading, progress, rendering and capture are written by the render callbacks and reset by both
 * render methods before each render starts. Failures are logged to analytics and handed to the
 * user's store with a lambda that repeats the same call.
 */
package app.ui

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import analytics.AnalyticsSink
import analytics.ModelError
import api.AppPreferences
import api.FilterMode
import api.User
import api.handleLatest
import app.koin.ScreenshotSender
import app.koin.Source
import app.koin.logDetailsShown
import app.koin.logErrorEvent
import app.koin.sourceOf
import app.network.Labeled
import app.show.Show
import by.elmera.network.Collection
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.emptyFlow
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.filterIsInstance
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch
import kotlinx.coroutines.tasks.await

@OptIn(ExperimentalCoroutinesApi::class)
class ShowViewModel(
    val show: Show,
    val user: User,
    private val prefs: AppPreferences,
    val analytics: AnalyticsSink,
    private val screenshotSender: ScreenshotSender
) : ViewModel() {

    val readyStates = show.state
        .filterIsInstance<Show.State.Ready>()

    /**
     * Emits true each time the show reaches Ready or Failed; other states map to false and are
     * dropped, so this flow never emits false.
     */
    val readyOrFailed = show.state
        .map { it is Show.State.Ready || it is Show.State.Failed }
        .filter { it }

    /**
     * While false, selectedSneakers emits nothing.
     */
    val policyGate = MutableStateFlow(false)

    val loading = MutableStateFlow(false)
    val progress = MutableStateFlow(100)
    val showEnabled = MutableStateFlow(true)
    val screenshotEnabled = MutableStateFlow(true)

    val renderFailed = MutableStateFlow(false)
    val captureInProgress = MutableStateFlow(false)
    val screenshotAvailable = MutableStateFlow(false)
    val studioRendering = MutableStateFlow(false)
    val captureRequested = MutableStateFlow(false)

    init {
        viewModelScope.launch {
            // Each emission of the initial screenshot hides the capture option again.
            screenshotSender.initialScreenshotFlow
                .onEach { screenshotAvailable.value = false }
                .collect()
        }

        viewModelScope.launch {
            // Resetting before fetchAndActivate drops earlier activated values, so the flag comes
            // from a fresh fetch.
            val rc = FirebaseRemoteConfig.getInstance()
            // Any failure while loading the remote config counts as "capture disabled".
            val captureFlag = runCatching {
                rc.reset().await()
                rc.fetchAndActivate().await()
                rc.getBoolean("android_screenshot_capture_enabled")
            }.getOrDefault(false)
            // Capture is offered only when the remote flag and the family policy requirement are
            // both true.
            screenshotAvailable.value = captureFlag && prefs.isFamilyPolicyRequired()
        }
    }

    /**
     * Reads and writes go straight to prefs, so the value outlives this view model.
     */
    var familyPolicyShown: Boolean
        get() = prefs.familyPolicyShown
        set(value) { prefs.familyPolicyShown = value }

    /**
     * Eager sharing starts collecting at construction, so show.refresh() runs on every user state
     * emission even with no observer; EmptyPage holds until the first emission.
     */
    val mode = user.state
        .onEach { show.refresh() }
        .stateIn(viewModelScope, SharingStarted.Eagerly, FilterMode.EmptyPage)

    /**
     * Each mode change drops the previous source: EmptyPage and BrandPage follow user.sneaker,
     * Studio follows user.collection.
     */
    val sneakerStream = mode.flatMapLatest {
        when (it) {
            FilterMode.EmptyPage, is FilterMode.BrandPage -> user.sneaker
            is FilterMode.Studio -> user.collection
        }
    }.stateIn(viewModelScope, SharingStarted.Eagerly, null)

    // Emits the current sneaker only while the gate is open and the mode is not the collection.
    val selectedSneakers = mode.flatMapLatest { mode ->
        policyGate.map { it to mode }
    }.flatMapLatest { (gated, mode) ->
        if (gated && mode !is FilterMode.Studio) sneakerStream.filterNotNull() else emptyFlow()
    }

    val sneakers = user.collection.filterNotNull()

    fun onSneakerSelected(sneaker: Labeled) {
        // Clears leftover flags from an earlier pick before the new render begins.
        progress.value = 0
        loading.value = false
        studioRendering.value = false

        show.select(sneaker, {
            // A progress of 0 keeps the loader hidden; the first value above 0, say 5, shows it.
            if (it > 0) loading.value = true
            progress.value = it
        }, {
            studioRendering.value = true
            loading.value = false
            analytics.logDetailsShown(sneaker, user.state.value.sourceOf)
            captureInProgress.value = false
        }, {
            studioRendering.value = false
            // The retry lambda repeats the whole selection, resets included, for the same sneaker.
            user.store.handleLatest("render model", it) {
                this@ShowViewModel.onSneakerSelected(sneaker)
            }
            analytics.logErrorEvent(sneaker, ModelError.FAILED, user.state.value.sourceOf)
        })
    }

    suspend fun setStudioRenderModel(sneaker: Collection.Sneaker) {
        try {
            progress.value = 0
            loading.value = true

            // The model is fetched with progress updates first and only then handed to
            // show.render.
            user.studioRenderModel(sneaker) { progress.value = it }.also {
                show.render(it, {
                    analytics.logDetailsShown(sneaker, Source.STUDIO)
                    captureInProgress.value = false
                }, ThrowAsFailure)
            }
        } catch (e: CancellationException) {
            // A cancelled scope is no failure: it is passed on, with nothing queued or logged.
            throw e
        } catch (e: Throwable) {
            loading.value = false
            user.store.handleLatest("studio render model", e) {
                this@ShowViewModel.setStudioRenderModel(sneaker)
            }
            analytics.logErrorEvent(sneaker, ModelError.FAILED, Source.STUDIO)
        } finally {
            // Runs on success, failure and cancellation alike, so the loader is off once this call
            // ends.
            loading.value = false
        }
    }

    /**
     * Rethrows the failure event, so Show.Event.Failure must be a Throwable; raised inside
     * setStudioRenderModel, it reaches that method's catch block like any other error.
     */
    private object ThrowAsFailure : (Show.Event.Failure) -> Unit {
        override fun invoke(failure: Show.Event.Failure) {
            throw failure
        }
    }

}
