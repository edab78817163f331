package com.obbemex.libraries.promo.model

/**
 * Colours of the promo banner as colour strings ("#RRGGBB" or "#AARRGGBB"), unchecked.
 */
data class SeasonalPromoColorConfig(
    val colorDisc: String,
    val colorDiscDesc: String,
    val colorTextExtra: String,
    val colorTime: String,
    val colorTimeUnit: String,
    val textLeft: String,
    val colorDesc: String,
    val colorBackgroundDisc: String
)
