package com.obbemex.libraries.promo.model

/**
 * A seasonal promotion as Remote Config describes it. The dates are epoch milliseconds; the
 * promotion runs from the start up to, not including, the end.
 */
data class SeasonalPromo(
    val id: Long,
    val timeStartDate: Long,
    val timeEndDate: Long,
    val backgroundUrl: String,
    val iconUrl: String,
    val discountPercentage: Long,
    val textExtra: String,
    val isPromoEnabled: Boolean,
    val seasonalPromoColorConfig: SeasonalPromoColorConfig,
    val skuInfo: SkuInfo
) {
    fun getDiscount(): Long = discountPercentage

    fun hasMonthlySku(): Boolean = skuInfo.hasMonthlySku()

    fun hasYearlySku(): Boolean = skuInfo.hasYearSku()

    fun hasLifeTimeSku(): Boolean = skuInfo.hasLifeTimeSku()
}
