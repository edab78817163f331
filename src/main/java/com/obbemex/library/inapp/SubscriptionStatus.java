package com.obbemex.library.inapp;

/**
 * The plan held, with the value stored under "subscription_status_type" (IAPConstants).
 */
public enum SubscriptionStatus {
    MONTHLY(IAPConstants.SUBSCRIBE_MONTHLY),
    YEARLY(IAPConstants.SUBSCRIBE_YEARLY),
    PREMIUM(IAPConstants.SUBSCRIBE_PREMIUM),
    NONE(IAPConstants.SUBSCRIBE_NONE),
    LIFETIME(IAPConstants.SUBSCRIBE_LIFETIME);

    private final int mStatus;

    SubscriptionStatus(int status) {
        mStatus = status;
    }

    public int getStatus() {
        return mStatus;
    }

    /**
     * Null when no status has this value.
     */
    public static SubscriptionStatus getStatusByValue(int value) {
        for (SubscriptionStatus status : values()) {
            if (status.mStatus == value) {
                return status;
            }
        }
        return null;
    }
}
