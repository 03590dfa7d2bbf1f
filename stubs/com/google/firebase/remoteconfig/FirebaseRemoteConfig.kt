// Stand-in for Firebase Remote Config (not served). Its server side holds no values of its own, so
// a fetch brings nothing and getString gives the app's defaults. A test can take the device offline,
// and then a fetch fails.
package com.google.firebase.remoteconfig

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import java.io.IOException

class FirebaseRemoteConfig private constructor() {
    private var defaults = mapOf<String, Any>()
    private var fetched = false
    var offline = false

    /** Developer mode only lifts the real service's fetch throttling, which this one lacks. */
    fun setConfigSettings(settings: FirebaseRemoteConfigSettings) {}

    fun setDefaults(defaults: Map<String, Any>) {
        this.defaults = HashMap(defaults)
    }

    /**
     * cacheExpirationSeconds is ignored: offline, a fetch fails even right after one succeeded,
     * where the real one answers from its cache until expiry.
     */
    fun fetch(cacheExpirationSeconds: Long): Task<Void> {
        if (offline) return Tasks.forException(IOException("No network"))
        fetched = true
        return Tasks.forResult(null)
    }

    /** True when a fetch came since the last activation; it brings no values to activate. */
    fun activateFetched(): Boolean {
        val activated = fetched
        fetched = false
        return activated
    }

    fun getString(key: String) = defaults[key]?.toString() ?: ""

    companion object {
        private val instance = FirebaseRemoteConfig()
        fun getInstance() = instance
    }
}

class FirebaseRemoteConfigSettings private constructor() {
    class Builder {
        fun setDeveloperModeEnabled(enabled: Boolean) = this
        fun build() = FirebaseRemoteConfigSettings()
    }
}
