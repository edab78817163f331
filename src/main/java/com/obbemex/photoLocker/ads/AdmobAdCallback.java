/*
 * Base listener whose methods all do nothing, so a subclass overrides only the ad events it needs.
 */
package com.obbemex.photoLocker.ads;

public abstract class AdmobAdCallback {

    public AdmobAdCallback() { }

    public void onAdClicked() { }

    public void onAdClosed() { }

    public  void onAdFailedToLoad() { }

    public  void onAdLeftApplication() { }

    public void onAdLoaded() { }

    public void onAdShowned() { }

}
