/*
 * Holds the Remote Config parameter keys that the promo repositories pass to
 * FirebaseRemoteConfigManager getters. The string value, not the constant name, is what gets
 * looked up, so changing a value changes which server parameter is read.
 */
package com.obbemex.libraries.promo

object Constants {

    const val HOLIDAY_PROMO_START_DATE = "pl_promo_start_date"
    const val HOLIDAY_PROMO_END_DATE = "pl_promo_end_date"
    const val HOLIDAY_PROMO_ENABLED = "pl_promo_enabled"
    const val HOLIDAY_PROMO_BACKGROUND_URL = "pl_promo_background_url"
    const val HOLIDAY_PROMO_ICON_URL = "pl_promo_icon_url"
    const val HOLIDAY_PROMO_DISCOUNT = "pl_promo_discount"
    const val HOLIDAY_PROMO_TEXT_EXTRA = "pl_promo_text_extra"
    const val HOLIDAY_PROMO_ID = "pl_promo_id"

    /**
     * Color keys are read with getString and go into SeasonalPromoColorConfig without any format
     * check.
     */
    const val HOLIDAY_PROMO_COLOR_DISCOUNT = "pl_promo_color_discount"
    const val HOLIDAY_PROMO_COLOR_DISCOUNT_DESC = "pl_promo_color_disc_desc"
    const val HOLIDAY_PROMO_COLOR_TEXT_EXTRA = "pl_promo_color_text_extra"
    const val HOLIDAY_PROMO_COLOR_TIME = "pl_promo_color_time"
    const val HOLIDAY_PROMO_COLOR_TIME_UNIT = "pl_promo_color_time_unit"
    const val HOLIDAY_PROMO_COLOR_DESC = "pl_promo_color_desc"
    const val HOLIDAY_PROMO_COLOR_TEXT_LEFT = "pl_promo_color_text_left"
    /**
     * Feeds the colorBackgroundDisc field.
     */
    const val HOLIDAY_PROMO_COLOR_BACKGROUND_DESC = "pl_promo_color_background_disc"

    // Welcome promo
    const val WELCOME_PROMO_DAYS = "pl_welcome_promo_days"
    const val WELCOME_PROMO_LAUNCH = "pl_welcome_promo_launch"

}
