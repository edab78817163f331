package com.obbemex.libraries.promo;

import com.obbemex.libraries.promo.base.ISeasonalPromoRepository;
import com.obbemex.libraries.promo.model.SeasonalPromo;

/**
 * Tells whether the configured seasonal promotion runs now: enabled, started and not yet ended.
 * The configuration is read again on each call, so newly activated values apply at once.
 */
public class SeasonalPromoManager {

    private final ISeasonalPromoRepository mRepository;

    public SeasonalPromoManager(ISeasonalPromoRepository repository) {
        mRepository = repository;
    }

    public boolean hasRunningPromotion() {
        return getRunningPromotion() != null;
    }

    /**
     * The running promotion, or null.
     */
    public SeasonalPromo getRunningPromotion() {
        SeasonalPromo promo = mRepository.get();
        if (promo == null || !promo.isPromoEnabled()) {
            return null;
        }
        long now = System.currentTimeMillis();
        return now >= promo.getTimeStartDate() && now < promo.getTimeEndDate() ? promo : null;
    }
}
