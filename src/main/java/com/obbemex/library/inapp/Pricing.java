package com.obbemex.library.inapp;

/**
 * Price tiers of the subscription screen: the region tier, each with or without the 50% promo.
 */
public enum Pricing {
    TIER1, TIER1_50, TIER2, TIER2_50
}
