/*
 * Declares the app settings contract. Most flags and the token are read-write properties, user
 * name, verification and compact mode are read-only, and a few settings are exposed as getter and
 * setter method pairs.
 */
package api

interface AppPreferences {
    var isSyncEnabled: Boolean
    var isDarkTheme: Boolean
    var isNotificationsEnabled: Boolean
    var isAutoPlay: Boolean
    var isFirstLaunch: Boolean
    var isWifiOnly: Boolean
    var isPremium: Boolean
    /**
     * The token is a non-null String, so implementations must supply some value even when no token
     * is stored.
     */
    var token: String
    var isLoggedIn: Boolean
    val userName: String
    val isVerified: Boolean
    fun setQuality(value: String)
    fun isDebugEnabled(): Boolean
    fun isProduction(): Boolean
    fun setProduction(value: Boolean)
    fun isCameraInput(): Boolean
    fun setCameraInputEnabled(value: Boolean)
    var isHapticEnabled: Boolean
    val isCompact: Boolean
    var isOnboardingDone: Boolean
    var isShowModeActive: Boolean
    fun pipelineQuality(): String
    var familyPolicyShown: Boolean
    fun isFamilyPolicyRequired(): Boolean
}
