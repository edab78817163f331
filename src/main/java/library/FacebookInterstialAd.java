package library;

import android.app.Activity;

import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;

/**
 * Interstitial backed by the Audience Network InterstitialAd. The stored listener is attached to
 * each load config, not to the ad object.
 */
public class FacebookInterstialAd extends IInterstitialAd<InterstitialAd, InterstitialAdListener> {

    private InterstitialAdListener mAdListener;

    public FacebookInterstialAd(Activity activity, String adId) {
        super(activity, adId);

        interstitial = new InterstitialAd(activity, adId);

    }

    @Override
    public void destroy() {
        interstitial.destroy();
    }

    @Override
    public boolean isReady() {
        return interstitial.isAdLoaded();
    }

    @Override
    public void load() {
        interstitial.loadAd(interstitial
                .buildLoadAdConfig()
                .withAdListener(mAdListener)
                .build());
    }

    @Override
    public void reinitializeAndReload() {
        // Destroys the ad object and replaces it with a new one for the same activity and ad id,
        // then loads it with the current listener.
        interstitial.destroy();
        interstitial = new InterstitialAd(activity, adId);

        // Load a new interstitial.
        interstitial.loadAd(interstitial
                .buildLoadAdConfig()
                .withAdListener(mAdListener)
                .build());
    }

    @Override
    public void show() {
        interstitial.show();
    }

    /**
     * Only takes effect on the next load or reinitializeAndReload, because the listener is bound
     * when the load config is built.
     */
    @Override
    public void setListener(InterstitialAdListener mListener) {
        this.mAdListener = mListener;
    }
}
