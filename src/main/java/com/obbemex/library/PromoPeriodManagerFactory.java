package com.obbemex.library;

import com.obbemex.libraries.promo.FirebaseRemoteConfigManager;
import com.obbemex.libraries.promo.SeasonalPromoManager;
import com.obbemex.libraries.promo.data.SeasonalPromoRepository;

/**
 * The one seasonal promo manager of the app, reading the promotion from Remote Config.
 */
public class PromoPeriodManagerFactory {

    private static SeasonalPromoManager sManager;

    public static synchronized SeasonalPromoManager getInstance() {
        if (sManager == null) {
            sManager = new SeasonalPromoManager(
                    new SeasonalPromoRepository(FirebaseRemoteConfigManager.Companion.getInstance()));
        }
        return sManager;
    }
}
