package com.obbemex.libraries.promo.model;

/**
 * Which products a seasonal promotion discounts. None until set.
 */
public class SkuInfo {

    private boolean mHasMonthlySku;
    private boolean mHasYearSku;
    private boolean mHasLifeTimeSku;

    public boolean hasMonthlySku() {
        return mHasMonthlySku;
    }

    public boolean hasYearSku() {
        return mHasYearSku;
    }

    public void setHasYearSku(boolean hasYearSku) {
        mHasYearSku = hasYearSku;
    }

    public boolean hasLifeTimeSku() {
        return mHasLifeTimeSku;
    }

    public void setHasLifeTimeSku(boolean hasLifeTimeSku) {
        mHasLifeTimeSku = hasLifeTimeSku;
    }
}
