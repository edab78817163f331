/*
 * Turns the holiday promo Remote Config parameters into a SeasonalPromo, or null when the start or
 * end date fails validation or parsing. get reads every parameter through
 * FirebaseRemoteConfigManager on each call, so its result follows whatever values were last
 * activated. It relies on SeasonalPromoUtils for date checks, date parsing and the discount range.
 */
package com.obbemex.libraries.promo.data

import com.obbemex.libraries.promo.Constants.HOLIDAY_PROMO_BACKGROUND_URL
import com.obbemex.libraries.promo.Constants.HOLIDAY_PROMO_COLOR_BACKGROUND_DESC
import com.obbemex.libraries.promo.Constants.HOLIDAY_PROMO_COLOR_DESC
import com.obbemex.libraries.promo.Constants.HOLIDAY_PROMO_COLOR_DISCOUNT
import com.obbemex.libraries.promo.Constants.HOLIDAY_PROMO_COLOR_DISCOUNT_DESC
import com.obbemex.libraries.promo.Constants.HOLIDAY_PROMO_COLOR_TEXT_EXTRA
import com.obbemex.libraries.promo.Constants.HOLIDAY_PROMO_COLOR_TEXT_LEFT
import com.obbemex.libraries.promo.Constants.HOLIDAY_PROMO_COLOR_TIME
import com.obbemex.libraries.promo.Constants.HOLIDAY_PROMO_COLOR_TIME_UNIT
import com.obbemex.libraries.promo.Constants.HOLIDAY_PROMO_DISCOUNT
import com.obbemex.libraries.promo.Constants.HOLIDAY_PROMO_ENABLED
import com.obbemex.libraries.promo.Constants.HOLIDAY_PROMO_END_DATE
import com.obbemex.libraries.promo.Constants.HOLIDAY_PROMO_ICON_URL
import com.obbemex.libraries.promo.Constants.HOLIDAY_PROMO_ID
import com.obbemex.libraries.promo.Constants.HOLIDAY_PROMO_START_DATE
import com.obbemex.libraries.promo.Constants.HOLIDAY_PROMO_TEXT_EXTRA
import com.obbemex.libraries.promo.FirebaseRemoteConfigManager
import com.obbemex.libraries.promo.SeasonalPromoUtils
import com.obbemex.libraries.promo.base.ISeasonalPromoRepository
import com.obbemex.libraries.promo.model.SeasonalPromo
import com.obbemex.libraries.promo.model.SeasonalPromoColorConfig
import com.obbemex.libraries.promo.model.SkuInfo

class SeasonalPromoRepository(private val frcm: FirebaseRemoteConfigManager) :
    ISeasonalPromoRepository {

    /**
     * Supplies the isValidDate, parseDate and isValidPercentage calls used in get.
     */
    private val mUtils = SeasonalPromoUtils()

    override fun get(): SeasonalPromo? {
        val startDate = frcm.getString(HOLIDAY_PROMO_START_DATE)
        val endDate = frcm.getString(HOLIDAY_PROMO_END_DATE)
        // The enabled flag is only passed through, so a disabled promo is still returned and
        // callers must check isPromoEnabled themselves.
        val isPromoEnabled = frcm.getBoolean(HOLIDAY_PROMO_ENABLED)
        val backgroundUrl = frcm.getString(HOLIDAY_PROMO_BACKGROUND_URL)
        val iconUrl = frcm.getString(HOLIDAY_PROMO_ICON_URL)
        val discount = frcm.getLong(HOLIDAY_PROMO_DISCOUNT)
        val textExtra = frcm.getString(HOLIDAY_PROMO_TEXT_EXTRA)
        // The id is read as a long and passed into SeasonalPromo without any check.
        val id = frcm.getLong(HOLIDAY_PROMO_ID)

        val colorDisc = frcm.getString(HOLIDAY_PROMO_COLOR_DISCOUNT)
        val colorDiscDesc = frcm.getString(HOLIDAY_PROMO_COLOR_DISCOUNT_DESC)
        val colorTextExtra = frcm.getString(HOLIDAY_PROMO_COLOR_TEXT_EXTRA)
        val colorTime = frcm.getString(HOLIDAY_PROMO_COLOR_TIME)
        val colorDesc = frcm.getString(HOLIDAY_PROMO_COLOR_DESC)
        val colorTimeUnit = frcm.getString(HOLIDAY_PROMO_COLOR_TIME_UNIT)
        val colorTextLeft = frcm.getString(HOLIDAY_PROMO_COLOR_TEXT_LEFT)
        val colorBackgrDisc = frcm.getString(HOLIDAY_PROMO_COLOR_BACKGROUND_DESC)

        // Built before date validation, so it is discarded when get returns null; the color
        // strings are not checked here.
        val scp = SeasonalPromoColorConfig(
            colorDisc = colorDisc,
            colorDiscDesc = colorDiscDesc,
            colorTextExtra = colorTextExtra,
            colorTime = colorTime,
            colorTimeUnit = colorTimeUnit,
            textLeft = colorTextLeft,
            colorDesc = colorDesc,
            colorBackgroundDisc = colorBackgrDisc
        )

        //validation
        val isStartDateValid = mUtils.isValidDate(startDate)
        val isEndDateValid = mUtils.isValidDate(endDate)

        // Either bad date string makes the whole promo unavailable; no partial date range is ever
        // returned.
        if (!isStartDateValid || !isEndDateValid) {
            return null
        }

        // An out-of-range discount does not reject the promo but falls back to 50, so a fetched 50
        // and a rejected value look the same to callers.
        val discountPercentage = if (mUtils.isValidPercentage(discount)) discount else DEFAULT_DISCOUNT_PERCENTAGE

        val timeStartDate = mUtils.parseDate(startDate)
        val timeEndDate = mUtils.parseDate(endDate)

        // A parseDate result of 0L is treated as a parse failure, so a date that passes
        // isValidDate but cannot be parsed still yields null.
        if (timeStartDate == 0L || timeEndDate == 0L) {
            return null
        }

        // Both the lifetime and yearly SKU flags are always set, whatever the fetched parameters
        // are.
        val skuInfo = SkuInfo()
        skuInfo.setHasLifeTimeSku(true)
        skuInfo.setHasYearSku(true)

        return SeasonalPromo(
            id = id,
            timeStartDate = timeStartDate,
            timeEndDate = timeEndDate,
            backgroundUrl = backgroundUrl,
            iconUrl = iconUrl,
            discountPercentage = discountPercentage,
            textExtra = textExtra,
            isPromoEnabled = isPromoEnabled,
            seasonalPromoColorConfig = scp,
            skuInfo = skuInfo
        )
    }

    companion object {
        /**
         * Used whenever isValidPercentage rejects the fetched discount.
         */
        private const val DEFAULT_DISCOUNT_PERCENTAGE = 50L
    }
}
