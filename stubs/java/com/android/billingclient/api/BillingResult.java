// Stand-in for Play Billing's BillingResult (com.android.billingclient.api).
package com.android.billingclient.api;

public class BillingResult {
    private int mResponseCode;
    private String mDebugMessage = "";

    public static Builder newBuilder() {
        return new Builder();
    }

    public int getResponseCode() {
        return mResponseCode;
    }

    public String getDebugMessage() {
        return mDebugMessage;
    }

    public static class Builder {
        private final BillingResult mResult = new BillingResult();

        public Builder setResponseCode(int responseCode) {
            mResult.mResponseCode = responseCode;
            return this;
        }

        public BillingResult build() {
            return mResult;
        }
    }
}
