package com.obbemex.libraries.promo.base;

import com.obbemex.libraries.promo.model.SeasonalPromo;

public interface ISeasonalPromoRepository {

    /**
     * The configured promotion, or null when there is none or its configuration is invalid.
     */
    SeasonalPromo get();
}
