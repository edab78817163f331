/*
 * Gives app code typed access to Firebase Remote Config through one lazily built
 * FirebaseRemoteConfigManager, set up with a 12-hour minimum fetch interval and defaults from the
 * app's R.xml.defaults. A fetch only downloads values; activateFetched must run after the fetch
 * completes before getBoolean, getLong and getString see them.
 */
package firebase

import com.google.android.gms.tasks.OnCompleteListener
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings
import com.obbemex.photoLocker.R

class FirebaseRemoteConfigManager {

    private val remoteConfig: FirebaseRemoteConfig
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

    /**
     * Passing cacheExpiration means a fetch within 43200 seconds of the last successful one is
     * served from cache rather than the network.
     */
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
                // The manager is created on first access and reused afterwards.
                if (sConfig == null) {
                    sConfig = FirebaseRemoteConfigManager()
                }
                return sConfig!!
            }
    }
}
