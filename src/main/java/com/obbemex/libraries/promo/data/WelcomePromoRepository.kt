/*
 * Reads the welcome promo day count and launch value from Remote Config as longs on each get call
 * and returns them together in a mutable Config.
 */
package com.obbemex.libraries.promo.data

import com.obbemex.libraries.promo.Constants.WELCOME_PROMO_DAYS
import com.obbemex.libraries.promo.Constants.WELCOME_PROMO_LAUNCH
import com.obbemex.libraries.promo.FirebaseRemoteConfigManager

class WelcomePromoRepository(val firebaseRemoteConfigManager: FirebaseRemoteConfigManager) {

    fun get(): Config {
        val days = firebaseRemoteConfigManager.getLong(WELCOME_PROMO_DAYS)
        val launch = firebaseRemoteConfigManager.getLong(WELCOME_PROMO_LAUNCH)
        return Config(days, launch)
    }

    data class Config(var days: Long, var launch: Long)

}
