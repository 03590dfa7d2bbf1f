// Stand-in for Firebase Remote Config (not served). Its server side holds no values of its own, so
// a fetch brings nothing and getString gives the app's defaults unless a fetched value is active.
package com.google.firebase.remoteconfig

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks

class FirebaseRemoteConfig private constructor() {
    private var defaults = mapOf<String, Any>()
    private var fetched: Map<String, String>? = null
    private var active = mapOf<String, String>()

    /** Developer mode only lifts the real service's fetch throttling, which this one lacks. */
    fun setConfigSettings(settings: FirebaseRemoteConfigSettings) {}

    fun setDefaults(defaults: Map<String, Any>) {
        this.defaults = HashMap(defaults)
    }

    fun fetch(cacheExpirationSeconds: Long): Task<Void> {
        fetched = emptyMap()
        return Tasks.forResult(null)
    }

    fun activateFetched(): Boolean {
        active = fetched ?: return false
        fetched = null
        return true
    }

    fun getString(key: String) = active[key] ?: defaults[key]?.toString() ?: ""

    companion object {
        private val instance = FirebaseRemoteConfig()
        fun getInstance() = instance
    }
}

class FirebaseRemoteConfigSettings private constructor(val isDeveloperModeEnabled: Boolean) {
    class Builder {
        private var developerMode = false
        fun setDeveloperModeEnabled(enabled: Boolean) = apply { developerMode = enabled }
        fun build() = FirebaseRemoteConfigSettings(developerMode)
    }
}
