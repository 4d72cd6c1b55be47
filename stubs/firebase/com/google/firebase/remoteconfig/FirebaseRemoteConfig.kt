// Stands in for Firebase Remote Config (com.google.firebase:firebase-config, not served): activated values, reset, fetch.
package com.google.firebase.remoteconfig

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks

/**
 * No config backend is reachable here, so a fetch fails as it does offline, and getters answer
 * from the activated values, else the static default (false).
 */
class FirebaseRemoteConfig private constructor() {
    private var active: Map<String, String> = emptyMap()

    fun reset(): Task<Void?> {
        active = emptyMap()
        return Tasks.forResult(null)
    }

    fun fetchAndActivate(): Task<Boolean> =
        Tasks.forException(FirebaseRemoteConfigException("The config backend is not reachable"))

    fun getBoolean(key: String): Boolean = active[key]?.let { it.equals("true", true) || it == "1" } ?: false

    companion object {
        private val instance = FirebaseRemoteConfig()

        @JvmStatic
        fun getInstance(): FirebaseRemoteConfig = instance
    }
}

class FirebaseRemoteConfigException(message: String) : Exception(message)
