/*
 * Wraps the shared FirebaseRemoteConfig instance behind a lazily created singleton, which applies
 * a 12-hour minimum fetch interval and the R.xml.defaults values when it is built. Callers fetch
 * with a listener and call activateFetched once the fetch completes; only then do the typed
 * getters return the new values. Before activation the getters return defaults or previously
 * activated values.
 */
package com.obbemex.libraries.promo

import com.google.android.gms.tasks.OnCompleteListener
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings

class FirebaseRemoteConfigManager {

    private val remoteConfig: FirebaseRemoteConfig
    /**
     * 12 * 60 * 60 = 43200 seconds, used both as the minimum fetch interval and as the cache age
     * passed to fetch.
     */
    private var cacheExpiration: Long = 12 * 60 * 60 // 12 hours in seconds.

    init {
        remoteConfig = FirebaseRemoteConfig.getInstance()

        val remoteConfigSettings = FirebaseRemoteConfigSettings.Builder()
            .setMinimumFetchIntervalInSeconds(cacheExpiration)
            .build()
        remoteConfig.setConfigSettingsAsync(remoteConfigSettings)
        remoteConfig.setDefaultsAsync(R.xml.defaults)
    }

    fun activateFetched() {
        remoteConfig.activate()
    }

    fun fetch(onCompleteListener: OnCompleteListener<Void?>) {
        remoteConfig
            .fetch(cacheExpiration)
            .addOnCompleteListener(onCompleteListener)
    }

    fun getBoolean(key: String): Boolean = remoteConfig.getBoolean(key)

    fun getLong(key: String): Long = remoteConfig.getLong(key)

    fun getString(key: String): String {
        return remoteConfig.getString(key)
    }

    companion object {
        private var sConfig: FirebaseRemoteConfigManager? = null

        val instance: FirebaseRemoteConfigManager
            get() {
                // The first access builds the manager, and later accesses return that same object.
                if (sConfig == null) {
                    sConfig = FirebaseRemoteConfigManager()
                }
                return sConfig!!
            }
    }
}
