/*
 * Runs the sneaker try-on screen. It checks AR support, then starts a camera session while,
 * alongside it, leading the user through onboarding, a family policy page and the camera
 * permission request. Two flags, cameraStarted and onboardingFinishied, record when each path
 * ends. showSneakersView reveals the carousel and screenshot button only once both are set,
 * whichever comes last. The carousel then loads the sneaker list from the repository and downloads
 * the model for the first visible item, cancelling any earlier download. All Rx subscriptions sit
 * in one composite that is disposed when the activity is destroyed, and AR is terminated then too.
 */
package by.elmera.apps.ixvivel.ui

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.support.v4.app.ActivityCompat
import android.support.v4.app.FragmentManager
import android.support.v4.content.ContextCompat
import android.support.v7.app.AlertDialog
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.SurfaceView
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.Toast

import by.elmera.apps.ixvivel.AppInjector
import by.elmera.apps.ixvivel.R
import by.elmera.apps.ixvivel.model.SessionCallback
import by.elmera.apps.ixvivel.model.SneakerData
import by.elmera.apps.ixvivel.utils.WSPrefs
import by.elmera.ixvivel.sdk.ar.SuperAR
import by.elmera.ixvivel.sdk.utils.WSException

import com.amplitude.api.Amplitude
import com.crashlytics.android.Crashlytics

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.SerialDisposable

import timber.log.Timber

class TryOnActivity : AppCompatActivity() {

    /**
     * Gives access to the AR instance, the camera session and the sneaker repository, which every
     * flow below relies on.
     */
    private val sneakersFacade = AppInjector.getInstance(this).appComponent

    private val wsPrefs: WSPrefs by lazy {
        WSPrefs.getInstance(this)
    }

    /**
     * Starts at 0, so the first time the carousel is shown it selects the first sneaker in the
     * list.
     */
    private var currentSneakerDataIndex: Int = 0

    private var cameraStarted = false
    private var onboardingFinishied = false

    /**
     * Holds at most one model download: setting a new one disposes the previous one, so fast
     * scrolling cancels stale loads.
     */
    private val downloadModelDisposable = SerialDisposable()
    /**
     * Includes downloadModelDisposable, so disposing this composite in onDestroy also cancels any
     * pending model download.
     */
    private val lifecycleDisposable = CompositeDisposable(downloadModelDisposable)
    /**
     * Stays empty until showSneakersView fills it, and that emptiness is what lets the carousel
     * setup run on the first reveal.
     */
    private var sneakerDataList: List<SneakerData> = listOf()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        Amplitude
            .getInstance()
            .initialize(this, getString(R.string.amplitude_key))
            .enableForegroundTracking(application)

        val prefs = WSPrefs.getInstance(applicationContext)
        var firstLaunch = false
        // Only the presence of the key is checked, not its value, so the event is logged once per
        // install of the preferences.
        if (!prefs.preferences.contains("first_start_key")) {
            prefs.preferences.edit().putBoolean("first_start_key", true).apply()
            firstLaunch = true
        }
        if (firstLaunch) {
            logEvent(this, "Launched_first_time")
        }

        setContentView(R.layout.activity_try_on)

        hideSneakersView()

        findViewById<ImageView>(R.id.settings).setOnClickListener {
            startActivity(Intent(this, SettingsActivity::class.java))
        }

        findViewById<ImageView>(R.id.btn_screenshot).setOnClickListener {
            // Any null step, whether no scene coordinator, no scene view or no bitmap, falls
            // through to the toast below.
            val bitmap = sneakersFacade.ar.sceneCoordinator?.sceneView?.takeScreenshot()
            if (bitmap != null) {
                val bundle = Bundle()
                // The bitmap travels to ScreenshotFragment as a parcelable argument, and the
                // fragment is pushed onto the back stack so Back closes it.
                bundle.putParcelable("screenshot", bitmap)
                val fragment = ScreenshotFragment()
                fragment.arguments = bundle

                supportFragmentManager.beginTransaction()
                    .setCustomAnimations(R.anim.fragment_enter, android.R.anim.slide_out_right)
                    .add(R.id.content, fragment)
                    .addToBackStack(null)
                    .commit()
            } else {
                Toast.makeText(this, "No image available", Toast.LENGTH_SHORT).show()
            }
        }

        // When AR is unsupported neither path runs, so both flags stay false and the carousel
        // never appears.
        if (sneakersFacade.arStatus == SuperAR.Status.OK) {
            startCamera()
            showOnboarding()
        } else {
            showDeviceUnsupportedDialog()
        }
    }

    override fun onDestroy() {
        super.onDestroy()

        // Dispose subscriptions before terminating AR, so no camera or download callback touches
        // the views afterwards.
        lifecycleDisposable.dispose()
        sneakersFacade.ar.terminateAR()
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // A denial or an empty result, as when the request is cancelled, does nothing, so
        // onboardingFinishied stays false and the carousel stays hidden.
        if (requestCode == CAMERA_REQUEST_ID && grantResults.isNotEmpty()
            && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            logEvent(this, "Camera_permission_granted")
            permissionGranted()
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Wipes everything super just saved, including fragment state, so a recreated activity
        // restores nothing and starts over from onCreate.
        outState.clear()
    }

    private fun showOnboarding() {
        if (!wsPrefs.preferences.contains("onboarding_shown_key")) {
            supportFragmentManager
                    .beginTransaction()
                    .setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out)
                    .add(R.id.content, OnboardingFragment(), FRAGMENT_TAG)
                    .addToBackStack(null)
                    .commit()
            // Waits for the onboarding fragment to be popped, then marks it shown and moves on to
            // the family policy. The listener removes itself so it fires only once.
            supportFragmentManager.addOnBackStackChangedListener(object : FragmentManager.OnBackStackChangedListener {
                override fun onBackStackChanged() {
                    // The onboarding is over once its fragment has left the back stack
                    if (supportFragmentManager.findFragmentByTag(FRAGMENT_TAG) == null) {
                        wsPrefs.preferences.edit().putBoolean("onboarding_shown_key", true).apply()
                        supportFragmentManager.removeOnBackStackChangedListener(this)
                        showFamilyPolicy()
                    }
                }
            })
        } else {
            showFamilyPolicy()
        }
    }

    private fun showFamilyPolicy() {
        // Reuses FRAGMENT_TAG. This works because it is added only after the onboarding fragment
        // with that tag has gone.
        if (!wsPrefs.preferences.contains("family_policy_shown_key")) {
            supportFragmentManager
                    .beginTransaction()
                    .setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out)
                    .add(R.id.content, FamilyPolicyDialogFragment(), FRAGMENT_TAG)
                    .addToBackStack(null)
                    .commit()
            supportFragmentManager.addOnBackStackChangedListener(object : FragmentManager.OnBackStackChangedListener {
                override fun onBackStackChanged() {
                    if (supportFragmentManager.findFragmentByTag(FRAGMENT_TAG) == null) {
                        wsPrefs.preferences.edit().putBoolean("family_policy_shown_key", true).apply()
                        supportFragmentManager.removeOnBackStackChangedListener(this)
                        logEvent(this@TryOnActivity, "Family_policy_viewed")
                        // Last step of the chain: onboarding, then family policy, then the camera
                        // permission, which ends in permissionGranted.
                        checkCameraPermission()
                    }
                }
            })
        } else {
            checkCameraPermission()
        }
    }

    private fun showDeviceUnsupportedDialog() {
        AlertDialog
            .Builder(this)
            .setMessage(R.string.unsupported_device)
            .setPositiveButton(R.string.ok) { _, _ ->

            }
            .show()
    }

    private fun hideSneakersView() {
        findViewById<ViewGroup>(R.id.sneakers_recycler_view).visibility = View.GONE
        findViewById<ImageView>(R.id.btn_screenshot).visibility = View.GONE
    }

    private fun startCamera() {
        findViewById<ProgressBar>(R.id.progress).visibility = View.VISIBLE
        // Success runs on the main thread: it starts the AR scene, sets cameraStarted and tries to
        // reveal the carousel. Failure offers a retry that calls this method again with a new
        // subscription.
        lifecycleDisposable.add(sneakersFacade.startCameraSession(findViewById<SurfaceView>(R.id.camera_view))
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                {
                    findViewById<ProgressBar>(R.id.progress).visibility = View.GONE
                    initSneakersSession()
                    cameraStarted = true
                    showSneakersView()
                },
                { throwable ->
                    findViewById<ProgressBar>(R.id.progress).visibility = View.GONE

                    Timber.d(throwable)
                    Crashlytics.logException(throwable)

                    AlertDialog
                        .Builder(this)
                        .setMessage(R.string.camera_session_init_failed)
                        .setPositiveButton(R.string.retry) { _, _ ->
                            startCamera()
                        }
                        .setNegativeButton(R.string.cancel) { _, _ ->

                        }
                        .show()
                }
            ))
    }

    private fun initSneakersSession() {
        val errorListener: (WSException) -> Unit = { error -> Timber.d(error) }
        val ar = sneakersFacade.ar
        val sessionCallback = SessionCallback(sneakersFacade)
        // sceneCoordinator is dereferenced with !! after prepare(), so it must be non-null by then
        // or this throws.
        ar.prepare()
        // Reads the stored flag, so a permission granted before the camera session started still
        // reaches the coordinator.
        ar.sceneCoordinator!!.setCameraPermissionGranted(ar.cameraPermissionGranted)
        ar.sceneCoordinator!!.start({ error: WSException -> ar.onError(errorListener, error) }, sessionCallback)
    }

    private fun selectModel(sneakerData: SneakerData) {
        findViewById<ProgressBar>(R.id.progress).visibility = View.VISIBLE
        // The first callback ignores emitted values, and the progress bar is hidden only in the
        // error and completion callbacks.
        downloadModelDisposable.set(sneakersFacade.repository
            .getModel(sneakerData)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                {
                },
                { throwable ->
                    findViewById<ProgressBar>(R.id.progress).visibility = View.GONE

                    Timber.d(throwable)
                    Crashlytics.logException(throwable)

                    AlertDialog
                        .Builder(this)
                        .setMessage(R.string.model_load_failed)
                        .setPositiveButton(R.string.retry) { _, _ ->
                            selectModel(sneakerData)
                        }
                        .setNegativeButton(R.string.cancel) { _, _ ->

                        }
                        .show()
                },
                { findViewById<ProgressBar>(R.id.progress).visibility = View.GONE }
            ))
    }

    /**
     * Records the index before loading, so the scroll listener's change check sees the new index
     * on later scroll events.
     */
    private fun selectSneaker(newIndex: Int) {
        val sneakerData = sneakerDataList[newIndex]
        this@TryOnActivity.currentSneakerDataIndex = newIndex
        selectModel(sneakerData)
        logEvent(
            this,
            "SKU_selected",
            mapOf(
                "brand" to sneakerData.brand,
                "model" to sneakerData.model
            )
        )
    }

    private fun permissionGranted() {
        val ar = sneakersFacade.ar
        ar.cameraPermissionGranted = true
        // Safe call because the camera may not have started yet. In that case initSneakersSession
        // picks up cameraPermissionGranted later.
        ar.sceneCoordinator?.setCameraPermissionGranted(true)
        logEvent(
            "request_access_for_camera",
            arrayOf("granted", "true")
        )
        // The second of the two flags showSneakersView waits for. Whichever of this and the camera
        // success runs last reveals the carousel.
        onboardingFinishied = true
        showSneakersView()
    }

    private fun checkCameraPermission() {
        if (ContextCompat.checkSelfPermission(
                this,
                Manifest.permission.CAMERA
            ) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(
                this,
                arrayOf(Manifest.permission.CAMERA),
                CAMERA_REQUEST_ID
            )
        } else {
            permissionGranted()
        }
    }

    private fun showSneakersView() {
        // Example: if permission is granted first, this returns doing nothing. When the camera
        // session succeeds later, cameraStarted is true and the views appear.
        if (onboardingFinishied && cameraStarted) {
            findViewById<ViewGroup>(R.id.sneakers_recycler_view).visibility = View.VISIBLE
            findViewById<View>(R.id.btn_screenshot).visibility = View.VISIBLE
            if (sneakerDataList.isEmpty()) {
                val sneakersAdapter = SneakersRecyclerView.SneakersAdapter()
                val layoutManager = LinearLayoutManager(this, RecyclerView.HORIZONTAL, false)
                findViewById<SneakersRecyclerView>(R.id.sneakers_recycler_view).apply {
                    val snapHelper = this.SneakerSnapHelper()
                    adapter = sneakersAdapter
                    this.layoutManager = layoutManager
                    snapHelper.attachToRecyclerView(this)
                    // The list is read from the repository only here, which also makes the isEmpty
                    // check false on later calls if the repository returned items.
                    this@TryOnActivity.sneakerDataList = sneakersFacade.repository.all
                    sneakersAdapter.sneakerDataSet = this@TryOnActivity.sneakerDataList
                    selectSneaker(currentSneakerDataIndex)
                    addOnScrollListener(object : RecyclerView.OnScrollListener() {
                        override fun onScrolled(recycler: RecyclerView, dx: Int, dy: Int) {
                            // The first visible position decides the selection. For example,
                            // scrolling from item 0 until item 1 is first visible selects index 1
                            // once. Further scroll events at the same position are ignored by the
                            // check below.
                            var newIndex = layoutManager.findFirstVisibleItemPosition()
                            // NO_POSITION is reported when nothing is laid out, for example an
                            // empty list, and indexing with it would fail.
                            if (newIndex == RecyclerView.NO_POSITION) {
                                return
                            }
                            if (this@TryOnActivity.currentSneakerDataIndex != newIndex) {
                                selectSneaker(newIndex)
                            }
                        }
                    })
                }
            }
        }
    }

    private companion object {
        /**
         * Must match the request code checked in onRequestPermissionsResult.
         */
        const val CAMERA_REQUEST_ID = 101
        /**
         * Shared by the onboarding and family policy fragments. Each back-stack listener treats
         * the tag's absence as that step being finished.
         */
        const val FRAGMENT_TAG = "onboarding_tag"
    }

}
