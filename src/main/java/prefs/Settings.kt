/*
 * Most settings are delegated properties whose preference key is the property's own name, so
 * renaming such a property changes its stored key; a few use fixed keys from the companion. Reads
 * go to storage each time, except the debug flag, which load() caches in memory. setProduction()
 * writes storage but not that cache, so isProduction() and isDebugEnabled() keep their old answers
 * until the next load().
 */
package prefs

import android.content.Context
import android.content.SharedPreferences
import api.AppPreferences
import java.util.UUID
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

/**
 * The app's settings, kept in SharedPreferences. The debug flag is read from storage by load().
 */
class Settings(context: Context) : AppPreferences {

    val preferences: SharedPreferences = context.getSharedPreferences("settings", Context.MODE_PRIVATE)

    private var debug = false

    /**
     * Writes use apply(), which updates the in-memory values at once and saves to disk in the
     * background.
     */
    private fun flag(default: Boolean = false) = object : ReadWriteProperty<Any, Boolean> {
        override fun getValue(thisRef: Any, property: KProperty<*>) = preferences.getBoolean(property.name, default)
        override fun setValue(thisRef: Any, property: KProperty<*>, value: Boolean) =
            preferences.edit().putBoolean(property.name, value).apply()
    }

    private fun text() = object : ReadWriteProperty<Any, String> {
        // A missing key reads as an empty string; the elvis also covers a stored null.
        override fun getValue(thisRef: Any, property: KProperty<*>) = preferences.getString(property.name, "") ?: ""
        override fun setValue(thisRef: Any, property: KProperty<*>, value: String) =
            preferences.edit().putString(property.name, value).apply()
    }

    override var isSyncEnabled by flag()
    override var isDarkTheme by flag()
    override var isNotificationsEnabled by flag()
    override var isAutoPlay by flag()
    /**
     * Reads true until something writes it, as on a fresh install.
     */
    override var isFirstLaunch by flag(default = true)
    override var isWifiOnly by flag()
    override var isPremium by flag()
    override var token by text()
    override var isLoggedIn by flag()
    /**
     * Read-only here: this class never writes userName, isVerified or isCompact.
     */
    override val userName get() = preferences.getString("userName", "") ?: ""
    override val isVerified get() = preferences.getBoolean("isVerified", false)
    override var isHapticEnabled by flag()
    /**
     * Private, so isCameraInput() and setCameraInputEnabled() are its only access; it defaults to
     * on.
     */
    private var cameraInput by flag(default = true)
    override val isCompact get() = preferences.getBoolean("isCompact", false)
    override var isOnboardingDone by flag()
    override var isShowModeActive by flag()
    override var familyPolicyShown by flag()
    private var familyPolicyRequired by flag(default = true)

    // One id per install, made on first use.
    fun deviceId(): String = preferences.getString(DEVICE_ID, null)
        ?: UUID.randomUUID().toString().also { preferences.edit().putString(DEVICE_ID, it).apply() }

    override fun pipelineQuality(): String = preferences.getString(PIPELINE_QUALITY, "") ?: ""

    override fun isFamilyPolicyRequired(): Boolean = familyPolicyRequired

    fun isDebug(): Boolean = debug

    override fun setQuality(value: String) = preferences.edit().putString(PIPELINE_QUALITY, value).apply()

    override fun isDebugEnabled(): Boolean = debug

    // The debug flag picks the stage environment (App reads it): production is its opposite.
    override fun isProduction(): Boolean = !debug

    /**
     * Stores the inverse under the debug key: setProduction(false) writes debug=true, which the
     * next load() picks up.
     */
    override fun setProduction(value: Boolean) = preferences.edit().putBoolean(DEBUG, !value).apply()

    override fun isCameraInput(): Boolean = cameraInput

    override fun setCameraInputEnabled(value: Boolean) {
        cameraInput = value
    }

    // When set, this address replaces the server address from the app's config.
    fun serverUrl(): String? = preferences.getString(SERVER_URL, null)

    fun load() {
        // Defaults to false, so with no stored value isProduction() returns true.
        debug = preferences.getBoolean(DEBUG, false)
    }

    // Older versions kept the pipeline quality under "quality": move it to its current key.
    fun migrate() {
        // Returns early when no old value exists, so later runs do nothing.
        val old = preferences.getString(OLD_QUALITY, null) ?: return
        // Copy and removal go in one edit, so both apply together.
        preferences.edit().putString(PIPELINE_QUALITY, old).remove(OLD_QUALITY).apply()
    }

    private companion object {
        /**
         * These keys do not come from property names; changing one leaves values stored under the
         * old key unread.
         */
        const val DEVICE_ID = "device_id"
        const val PIPELINE_QUALITY = "pipeline_quality"
        const val OLD_QUALITY = "quality"
        const val DEBUG = "debug"
        const val SERVER_URL = "server_url"
    }
}
