package library;

import android.app.Activity;

/**
 * An interstitial of one ad network: A is the network's ad type, L its listener type.
 */
public abstract class IInterstitialAd<A, L> {

    protected A interstitial;
    protected Activity activity;
    protected String adId;

    public IInterstitialAd(Activity activity, String adId) {
        this.activity = activity;
        this.adId = adId;
    }

    public abstract void destroy();

    public abstract boolean isReady();

    public abstract void load();

    public abstract void reinitializeAndReload();

    public abstract void setListener(L listener);

    public abstract void show();
}
