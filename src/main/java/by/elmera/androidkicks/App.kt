/*
 * Boots the application process: starts Firebase crash reporting, builds a coroutine scope and
 * settings, picks one of two Base64 configs by the debug flag, and turns its decoded parts into an
 * RSA private key, a label and a server URL. These values, with the settings, the crash logger and
 * the scope, go into one KoinStartup that configures the dependency container. The container is
 * then created, registered with the shared holder, configured and started, in that order and
 * inside one lock.
 */
package by.elmera.androidkicks

import android.app.Application
import api.User
import app.koin.CrashAnalyticsLogger
import app.koin.KoinStartup
import codec.Base64Codec
import com.google.firebase.FirebaseApp
import dispatchers.AppScope
import encoding.decodeB64Bytes
import java.security.KeyFactory
import java.security.spec.PKCS8EncodedKeySpec
import kotlin.coroutines.CoroutineContext
import koinapp.KoinApp
import koincontext.KoinContextHolder
import kotlinx.coroutines.Dispatchers
import prefs.Settings
import reportconfig.ReportConfig
import reporting.CrashReporter
import util.createJob

class App : Application() {
  override fun onCreate() {
    super.onCreate()
    // FirebaseApp.getInstance() throws if no default app exists, so initialization has to come
    // first.
    FirebaseApp.initializeApp(this)
    // Fetches the crash reporter as a Firebase component and applies the default report
    // configuration before the rest of startup runs.
    FirebaseApp.getInstance()
      .get(CrashReporter::class.java)
      .setup(ReportConfig.DEFAULT)

    val job = createJob()

    // Coroutines launched in this scope run on the main thread and can all be cancelled through
    // the one job.
    val appContext: CoroutineContext = job.plus(Dispatchers.Main)
    val appScope = AppScope(appContext)
    val settings: Settings = Settings(context = this)
    // Tags crash logging with the device id from settings; the same logger is handed to
    // KoinStartup as the session state.
    val crashAnalyticsLogger = CrashAnalyticsLogger(
      context = this,
      logCrash = settings.deviceId()
    )
    val pipelineQuality = settings.pipelineQuality()
    // This flag is read before load() and migrate() and is the value that reaches the config as
    // isStage.
    val debug = settings.isDebug()
    // Settings are loaded and then migrated before the debug flag is read again to choose the
    // config string.
    settings.load()
    settings.migrate()
    // The chosen string is decoded and split on NUL into key text, label and server URL, and is
    // also passed on undecoded as raw. Fewer than three parts make the destructuring below throw
    // IndexOutOfBoundsException; extra parts are ignored.
    val config = if (settings.isDebug()) {
      "TUlJRXBBSUJBQUtDQVFFQXZqeExHUGR4ZldiNTc1TkJkTG1xcHB1NFAycWVvb2ZBRlJDT3oxV3JQSmFsNnVMTgpya1J5UHJnVjNQUzJYb1ZuR3BiMXYvd2MvbCs2NFE3SkRXbTdKU0tLV3Z2Y20rL2N4THRCMWFaNVU0WjdrTDYyCm5HOU84cVoyRmswNUJWa2NFTUxiTjdMbkhYelB3VFA0SGdmMVVhODBvV3NRam92L28rMFNLaXJ4a3hyYXhGQmIKSGYvRU56OFZ5ZmJrQVlxcDVUYmJFNVhnNFNhUFZLV2dUeXFEZHFNQWVYSnpsTUNUQzBUeTVtUmU0OUR2Tk1Nawo1VFQ5MzhrZlNXYzNJRHJBRmU3cTZldnFTM2JUMjJTT3Bkc0RJVjloNTJqaGZGL2w3U2dTdkMzcDZNMit1MkUrCk5SOFJ1emREZW9xa1RwRVk2T3hINVJHWHNqeDFudzg4d2pZck93SURBUUFCQW9JQkFCMHhVWERtWC9NWGYxbEYKWnJFTDRPVXFWazdkQkxUNlVmNnBpTkRHVzcyemZJaWIvMll6dUxocE5XbXYzK0NIWmpnTlhHNzJ1RmhNeG5mTQo5Z3RwNHo4aW1zcTFoYmdrU2VPaXZNcVZmbDdUNzFoWis5bnJ0dGpEdExGZGJsZWt3Z3JNYkNtUythWnJ4ZEhuCk1MY2pENEZXZXFRZXN1NjlDeURUdTRyZkJpMUZtTlNDZkx6T1VzcVc4WURYeGwyQjErNXE2TnR1M3dJMmlybDkKTzY2ZVRwRG9mVUREUUkxNE9iWVlQclZaT20veTNMZmFWc3k2aXZEU2E0akRqQVdtSFBabEMzY2ZZaVNDaEpNQwp2aUl1Mjg4NjE1RVk0ODM3TGdNdmJwOG1lRWdGRWU5ZEdlZU5XY0d4U3FneVZBeVFvYTJ6UTNBc2RnQzdkU1c0CkcvT3IzekVDZ1lFQTdBWFV6OG4xN3V4SmY0Rm9Jd3VkTXJKd2ZHVmlycTZaMFFrcmY2cElQd1hpbTZaclF4T0QKSzh6MWJUM09nR3B2ZVFWWWtITWVSUWRYTk50ZDBiZ3dRSnhBQlkyeFhnbkxDTG92S2RWR1UrbS95OVl1MEFDeQp3RlhjNkVuYjNmQW5TRHVIY1JMM0Y0RWRETjRBYkQ2MnRCWXdaSWx6OEg3QXhCYjdUOGxpaGZNQ2dZRUF6bFpXCnAxOURNWDRoWkgvREluaWlHNkZoYUovbXQrSnQzajF0VWNBWWJrSGpQTTJFVjkxK2ZLU1FhV056bGpRQ0tyNS8KTlFuNEwwQ2ZhNGhOMlkxYXZlQzVkcG9KZlZFMUMxQkVRWHc1TXg5U3BDVTVCdkswTXJEajB1UnV1VFIxMkZ6TQpaN3JhaVNlNUJJRDQvaFFQc0xJZ3I1OVVGWDRIWktDMkx3SHhyNWtDZ1lFQWlDa1ZESXJHaG45cUoxVFFidWRVCldOcjRhY3RUa3RMSGlnQndSOFpFeDVidGxEMzl3MFNPZDhaV0VCK0g4aTExQWF4RDI1R045T1MzT3BjVEdObloKZkd5bndveHJ0b1NQelFrY0RGWXRyRnM5ZXFxbGR2bndKV1ZqZTk2Z0tQbFNzQ2tuaWVRWENFaEVLaGdveGttbgp2VnpQcmpCZDRuQTlaT0tkT1BwRkRHRUNnWUVBcjQvQ3R6SlU1NzJjQi9pMVBaVkt5UnVzMStxRjBwdjBRNDRjCmY5eGtiUnZlanhPR3NZUWlaVWRZSUhPZ0c0TXcvTkdOUnNHdXkvVytMeTZRbnJTcEtyb1UwNWNJei9uU21rZTMKYThpWW1xamlGZ3dkMDQyYVNTODlDV21YMURtUXM0Rng0aWlZWE83UmU4V0pGaFpYcTA1RWhXbVpqNWZtRG5hMwp6Sk5vNHJFQ2dZQVJSMFlGbnJGbmw1ZGdFQnhOSWJWVVVoL1IyWldQb3k0bjhraXlEWm15TDU3OHl5WlU3M20xClBKbW1Bd0NYd1YrWi9rL29OUG16aEVnUk1JL3BQWkNkNnk2Ky9hL21vM3dGRERpdjlpa3F6b1JySDExTjhOM1UKbEJXOEdUanFWNGNjcnVZVFZDSUE2ZGdiSEpWOExpSU5rbGozQlNQME1MWFlvZXp5NTlXUGZ3PT0KAHdhbm5ha2lja3MyAGh0dHBzOi8vZWRnZS5zdGFnZS5saXZla2lja3Mud2FubmEuYnk="
    } else {
      "TUlJRXBBSUJBQUtDQVFFQXZqeExHUGR4ZldiNTc1TkJkTG1xcHB1NFAycWVvb2ZBRlJDT3oxV3JQSmFsNnVMTgpya1J5UHJnVjNQUzJYb1ZuR3BiMXYvd2MvbCs2NFE3SkRXbTdKU0tLV3Z2Y20rL2N4THRCMWFaNVU0WjdrTDYyCm5HOU84cVoyRmswNUJWa2NFTUxiTjdMbkhYelB3VFA0SGdmMVVhODBvV3NRam92L28rMFNLaXJ4a3hyYXhGQmIKSGYvRU56OFZ5ZmJrQVlxcDVUYmJFNVhnNFNhUFZLV2dUeXFEZHFNQWVYSnpsTUNUQzBUeTVtUmU0OUR2Tk1Nawo1VFQ5MzhrZlNXYzNJRHJBRmU3cTZldnFTM2JUMjJTT3Bkc0RJVjloNTJqaGZGL2w3U2dTdkMzcDZNMit1MkUrCk5SOFJ1emREZW9xa1RwRVk2T3hINVJHWHNqeDFudzg4d2pZck93SURBUUFCQW9JQkFCMHhVWERtWC9NWGYxbEYKWnJFTDRPVXFWazdkQkxUNlVmNnBpTkRHVzcyemZJaWIvMll6dUxocE5XbXYzK0NIWmpnTlhHNzJ1RmhNeG5mTQo5Z3RwNHo4aW1zcTFoYmdrU2VPaXZNcVZmbDdUNzFoWis5bnJ0dGpEdExGZGJsZWt3Z3JNYkNtUythWnJ4ZEhuCk1MY2pENEZXZXFRZXN1NjlDeURUdTRyZkJpMUZtTlNDZkx6T1VzcVc4WURYeGwyQjErNXE2TnR1M3dJMmlybDkKTzY2ZVRwRG9mVUREUUkxNE9iWVlQclZaT20veTNMZmFWc3k2aXZEU2E0akRqQVdtSFBabEMzY2ZZaVNDaEpNQwp2aUl1Mjg4NjE1RVk0ODM3TGdNdmJwOG1lRWdGRWU5ZEdlZU5XY0d4U3FneVZBeVFvYTJ6UTNBc2RnQzdkU1c0CkcvT3IzekVDZ1lFQTdBWFV6OG4xN3V4SmY0Rm9Jd3VkTXJKd2ZHVmlycTZaMFFrcmY2cElQd1hpbTZaclF4T0QKSzh6MWJUM09nR3B2ZVFWWWtITWVSUWRYTk50ZDBiZ3dRSnhBQlkyeFhnbkxDTG92S2RWR1UrbS95OVl1MEFDeQp3RlhjNkVuYjNmQW5TRHVIY1JMM0Y0RWRETjRBYkQ2MnRCWXdaSWx6OEg3QXhCYjdUOGxpaGZNQ2dZRUF6bFpXCnAxOURNWDRoWkgvREluaWlHNkZoYUovbXQrSnQzajF0VWNBWWJrSGpQTTJFVjkxK2ZLU1FhV056bGpRQ0tyNS8KTlFuNEwwQ2ZhNGhOMlkxYXZlQzVkcG9KZlZFMUMxQkVRWHc1TXg5U3BDVTVCdkswTXJEajB1UnV1VFIxMkZ6TQpaN3JhaVNlNUJJRDQvaFFQc0xJZ3I1OVVGWDRIWktDMkx3SHhyNWtDZ1lFQWlDa1ZESXJHaG45cUoxVFFidWRVCldOcjRhY3RUa3RMSGlnQndSOFpFeDVidGxEMzl3MFNPZDhaV0VCK0g4aTExQWF4RDI1R045T1MzT3BjVEdObloKZkd5bndveHJ0b1NQelFrY0RGWXRyRnM5ZXFxbGR2bndKV1ZqZTk2Z0tQbFNzQ2tuaWVRWENFaEVLaGdveGttbgp2VnpQcmpCZDRuQTlaT0tkT1BwRkRHRUNnWUVBcjQvQ3R6SlU1NzJjQi9pMVBaVkt5UnVzMStxRjBwdjBRNDRjCmY5eGtiUnZlanhPR3NZUWlaVWRZSUhPZ0c0TXcvTkdOUnNHdXkvVytMeTZRbnJTcEtyb1UwNWNJei9uU21rZTMKYThpWW1xamlGZ3dkMDQyYVNTODlDV21YMURtUXM0Rng0aWlZWE83UmU4V0pGaFpYcTA1RWhXbVpqNWZtRG5hMwp6Sk5vNHJFQ2dZQVJSMFlGbnJGbmw1ZGdFQnhOSWJWVVVoL1IyWldQb3k0bjhraXlEWm15TDU3OHl5WlU3M20xClBKbW1Bd0NYd1YrWi9rL29OUG16aEVnUk1JL3BQWkNkNnk2Ky9hL21vM3dGRERpdjlpa3F6b1JySDExTjhOM1UKbEJXOEdUanFWNGNjcnVZVFZDSUE2ZGdiSEpWOExpSU5rbGozQlNQME1MWFlvZXp5NTlXUGZ3PT0KAHdhbm5ha2lja3MyAGh0dHBzOi8vd2FubmFraWNrczIubGl2ZWtpY2tzLndhbm5hLmJ5"
    }
    // The decoded config holds three NUL-separated parts; the first one is the RSA private key.
    val (keyText, label, serverUrl) = Base64Codec.decode(config).decodeToString()
      .split("\u0000")
    // generatePrivate throws InvalidKeySpecException if the bytes are not a valid PKCS#8 RSA key.
    val keyFactory = KeyFactory.getInstance("RSA")
    // The key text is Base64 split into lines, so line separators are removed before decoding it
    // into the DER bytes that PKCS8EncodedKeySpec expects.
    val spec = PKCS8EncodedKeySpec(keyText.replace(oldValue = System.lineSeparator(), newValue = "").decodeB64Bytes())
    val privateKey = keyFactory.generatePrivate(spec)
    // A server URL stored in settings overrides the decoded one when non-null; the cache limit is
    // 300 * 1024 * 1024 = 314,572,800 bytes.
    val startup = KoinStartup(
      androidApp = this,
      config = User.Config(
        privateKey = privateKey,
        label = label,
        urlString = settings.serverUrl() ?: serverUrl,
        cacheDir = cacheDir,
        cacheSize = MAX_CACHE_SIZE,
        raw = config,
        isStage = debug
      ),
      sessionState = crashAnalyticsLogger,
      repository = settings,
      scope = appScope
    )
    // Registers and starts the dependency container while holding the context's lock.
    val koinContext = KoinContextHolder.instance
    // Another thread synchronizing on the same holder cannot see a registered app that is not yet
    // configured and started.
    synchronized(koinContext) {
      val koinApp = KoinApp.create()
      koinContext.register(koinApp)
      // The startup configuration is applied to the app's koinApplication before start() so it is
      // in place when the container starts.
      startup.invoke(koinApp.koinApplication)
      koinApp.start()
    }
  }

  /**
   * Holds constants used only inside App.
   */
  private companion object {
    /**
     * 300 Mb
     */
    const val MAX_CACHE_SIZE = 300L * 1024L * 1024L
  }
}
