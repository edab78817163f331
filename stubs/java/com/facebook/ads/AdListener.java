// Stand-in for Facebook Audience Network's AdListener (com.facebook.ads).
package com.facebook.ads;

public interface AdListener {
    void onError(Ad ad, AdError adError);

    void onAdLoaded(Ad ad);

    void onAdClicked(Ad ad);

    default void onLoggingImpression(Ad ad) {
    }
}
