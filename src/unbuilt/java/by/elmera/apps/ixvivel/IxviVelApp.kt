/*
 * Runs the app's startup work in a fixed order on the main thread: it initialises the attribution
 * SDK and then starts its tracking, prepares the IxviVel SDK after checking the device and its
 * native libraries, records the init result, and finally reports the GL driver version from a
 * coroutine. Tracking reads a flag and a key that the init step stores just before it, so the two
 * blocks cannot be swapped. The SDK block uses wsApi.cachePath as an "already initialised" marker
 * and throws if it is non-empty. Worker threads and the cache are set up only once every device
 * check has passed, so a failed init leaves wsApi untouched.
 */
package by.elmera.apps.ixvivel

import android.app.Application
import android.opengl.EGL14
import android.opengl.GLES31
import android.os.Build
import android.os.Handler
import android.os.HandlerThread
import android.provider.Settings
import android.text.TextUtils
import android.util.Pair

import base.shared.client.core.AppServices
import base.shared.client.core.analytics.InitTracker
import base.shared.client.core.hooks.AppHooks
import base.shared.sdk.core.EglCore
import base.shared.sdk.core.storage.StorageHandler

import by.elmera.sdk.ixvivel.ui.IxviVelApi
import by.elmera.ixvivel.sdk.IxvivelCoreSDK
import by.elmera.ixvivel.sdk.utils.WSException

import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.crashlytics.FirebaseCrashlytics

import h.b.a.a.b
import h.c.f0
import h.c.f_2
import h.c.h_2
import h.c.r
import h.c.v
import h.c.z
import h.f.b.d.c.p.k_2

import java.io.File
import java.nio.charset.StandardCharsets
import java.util.Arrays

import jni.support.loader.util.NativeLibs

import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

import n.a.a_2

class IxviVelApp : Application() {

    override fun onCreate() {
        super.onCreate()
        a_2.a(a_2.b())

        k_2.e_3 = AppHooks

        // AppsFlyer init going here
        val appsFlyer = f_2.H
        val appsFlyerDevKey = getString(R.string.appsflyer_key)
        val appsFlyerContext = this.applicationContext
        // Without an application context the install-referrer setup is skipped and only a log line
        // is written; the rest of the init still runs.
        if (appsFlyerContext != null) {
            if (f_2.q(appsFlyerContext)) {
                // The guard on appsFlyer.d keeps a second pass from replacing the existing
                // referrer object, and that case is only logged.
                if (appsFlyer.d == null) {
                    val googleReferrerChecker = r()
                    appsFlyer.d = googleReferrerChecker
                    googleReferrerChecker.b = appsFlyer
                    // A failure while connecting is logged and not rethrown, so the app keeps
                    // starting even without referrer data.
                    try {
                        val googleReferrerClient = b(appsFlyerContext)
                        googleReferrerChecker.a = googleReferrerClient
                        googleReferrerClient.c(googleReferrerChecker)
                    } catch (throwable: Throwable) {
                        h.c.d_2.b("referrerClient -> startConnection", throwable)
                    }
                } else {
                    h.c.d_2.f("AFInstallReferrer instance already created")
                }
            }
        } else {
            h.c.d_2.f("init :: context is null, Google Install Referrer will be not initialized!")
        }

        f0.i().m("public_api_call", "init", *arrayOf<String?>(appsFlyerDevKey, "null"))
        h.c.d_2.g(String.format("Initializing AppsFlyer SDK: (v%s.%s)", "4.9.0", "184"))
        // The tracking block below checks this flag; if the flag is not set first, tracking logs
        // an error and is skipped entirely.
        appsFlyer.t = true
        // The key is stored under "AppsFlyerKey", and the tracking block reads that same entry; an
        // empty key string makes it log an error and skip lifecycle registration.
        h_2.e.a.put("AppsFlyerKey", appsFlyerDevKey)
        v.b(appsFlyerDevKey)
        f_2.F = null

        // AppsFlyer tracking start
        val tracker = f_2.H
        if (!tracker.t) {
            h.c.d_2.f("ERROR: AppsFlyer SDK is not initialized! The API call 'startTracking(Application)' must be called after the 'init(String, AppsFlyerConversionListener)' API method, which should be called on the Application's onCreate.")
        } else {
            f0.i().m("public_api_call", "startTracking", *arrayOf<String?>(null))
            h.c.d_2.d(String.format("Starting AppsFlyer Tracking: (v%s.%s)", "4.9.0", "184"), true)
            h.c.d_2.d("Build Number: 184", true)
            h_2.e.h(applicationContext)
            var devKeyAvailable = true
            if (!TextUtils.isEmpty(null)) {
                h_2.e.a.put("AppsFlyerKey", null)
                v.b(null)
            } else if (TextUtils.isEmpty(h_2.e.a.get("AppsFlyerKey") as String?)) {
                h.c.d_2.f("ERROR: AppsFlyer SDK is not initialized! You must provide AppsFlyer Dev-Key either in the 'init' API method (should be called on Application's onCreate),or in the startTracking API method (should be called on Activity's onCreate).")
                devKeyAvailable = false
            }
            if (devKeyAvailable) {
                h_2.e.h(applicationContext)
                // Both the listener and the activity lifecycle registration happen only while
                // tracker.k is null, so callbacks are registered at most once. z.i is created
                // lazily on first use.
                if (tracker.k == null) {
                    if (z.i == null) {
                        z.i = z()
                    }
                    val lifecycleListener = h.c.g_2(tracker)
                    tracker.k = lifecycleListener
                    val foreground = z.i
                        ?: throw IllegalStateException("Foreground is not initialised - invoke at least once with parameter init/get")
                    foreground.h_4 = lifecycleListener
                    registerActivityLifecycleCallbacks(foreground)
                }
            }
        }

        // IxviVelSDK init going here
        val sdkManager = AppServices.getInstance(this).sdkManager
        val wsApi = sdkManager.wsApi
        val appContext = sdkManager.appContext
        val cachePath = sdkManager.cachePath
        val dataDir = sdkManager.dataDir
        val fontFile = File("")
        // A non-empty cachePath means an earlier init was never destroyed; throwing here aborts
        // the whole onCreate, including the Crashlytics and GL steps below.
        if (wsApi.cachePath != "") {
            throw IllegalStateException("Call destroy() before initializing SDK")
        }

        // Checks run in order and the first failure decides the result: the ABI list, then whether
        // both native libraries are present, then loading them, then the native device check. Each
        // branch produces a Pair of InitResult and message. For example, a device whose only ABI
        // is armeabi-v7a gets DEVICE_UNSUPPORTED with that list in the message.
        val initResult = if (!Arrays.asList(*Build.SUPPORTED_ABIS).contains("arm64-v8a")) {
            wsApi.errorResult(
                IxviVelApi.InitResult.DEVICE_UNSUPPORTED,
                "We support only arm64-v8a. Device supported ABIs are: " + Arrays.toString(Build.SUPPORTED_ABIS)
            )
        } else if (!(NativeLibs.isLibraryAvailable(appContext, "c++_shared") && NativeLibs.isLibraryAvailable(appContext, "ixvivel-sdk-jni"))) {
            wsApi.errorResult(IxviVelApi.InitResult.LIBRARY_NOT_FOUND, "Native .so library was not found")
        } else {
            // A null value means the libraries loaded. A WSException becomes EXCEPTION_THROWN,
            // with an empty message if the exception carries none.
            val loadFailure = try {
                NativeLibs.loadLibraries(appContext, dataDir)
                null
            } catch (e: WSException) {
                wsApi.errorResult(IxviVelApi.InitResult.EXCEPTION_THROWN, e.message ?: "")
            }
            if (loadFailure != null) {
                loadFailure
            } else {
                val deviceSupported = IxvivelCoreSDK.isDeviceSupported()
                // The native check returns a Pair: a Boolean verdict first, then UTF-8 bytes
                // holding the explanation, which becomes the error message when the device is
                // rejected.
                val supportMessage = String(deviceSupported.second as ByteArray, StandardCharsets.UTF_8)
                if (!(deviceSupported.first as Boolean)) {
                    wsApi.errorResult(IxviVelApi.InitResult.DEVICE_UNSUPPORTED, supportMessage)
                } else {
                    wsApi.cachePath = cachePath
                    wsApi.fontFile = fontFile
                    // The storage thread and its handler are created only if absent. Posting
                    // initCache runs it on that thread, not the main thread, and in order ahead of
                    // any later posts to the same handler.
                    if (wsApi.storageThread == null) {
                        val storageThread = HandlerThread("storage")
                        wsApi.storageThread = storageThread
                        storageThread.start()
                        wsApi.storage = StorageHandler(Handler(storageThread.looper))
                    }
                    val storage = wsApi.storage
                    // 300 MB cache
                    storage.handler.post { storage.initCache(cachePath, 314572800L) }
                    // Only the thread is started here; no handler is attached to it in this
                    // method.
                    if (wsApi.sessionThread == null) {
                        val sessionThread = HandlerThread("session")
                        wsApi.sessionThread = sessionThread
                        sessionThread.start()
                    }
                    Pair.create(IxviVelApi.InitResult.OK, "")
                }
            }
        }

        // Only the InitResult code is kept and tracked; the message in the Pair's second element
        // is dropped.
        sdkManager.initResult = initResult.first
        InitTracker.trackInitResult(sdkManager.appContext, sdkManager.initResult) // track init result

        val firebaseCrashlytics = FirebaseCrashlytics.getInstance()
        // Crash reports are keyed by the device's ANDROID_ID.
        firebaseCrashlytics.setUserId(Settings.Secure.getString(contentResolver, Settings.Secure.ANDROID_ID))
        // glGetString needs a current GL context on the calling thread, so the version is read
        // only after the EglCore setup, and the core is released afterwards.
        GlobalScope.launch {
            try {
                val eglCore = EglCore()
                eglCore.setup(1, 1, EGL14.EGL_NO_CONTEXT)

                val glDriver = GLES31.glGetString(GLES31.GL_VERSION)
                firebaseCrashlytics.setCustomKey("GL driver", glDriver)
                FirebaseAnalytics.getInstance(this@IxviVelApp).a.f(null, "GL driver", glDriver, false)
                eglCore.release()
            } catch (e: WSException) {
            }
        }
    }
}
