/*
 * Resolves AdMob ad unit ids and test device ids from string resources looked up by name, then
 * configures and loads banner and interstitial ads. Every public entry point first reads the
 * resources through getStringResourceByName and, if any is missing, shows a toast and returns
 * before touching the ad. Test device ids go through addTestDeviceId, which replaces the global
 * MobileAds request configuration. The interstitial overloads set the unit id, listener and load
 * in one go; refreshAds only reloads with the unit id already set on the AdmobInterstitial.
 */
package library;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;
import com.obbemex.photoLocker.ads.AdmobAdCallback;
import com.obbemex.photoLocker.ads.AdmobInterstitial;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class AdsHelper {

    public static String ADMOB_MEDIATION_CONFIG_RESOURCE_ID = "admob_mediation_banner_unit_id";
    public static String ADMOB_MEDIATION_INTERSTITIAL_MEDIATION_CONFIG_RESOURCE_ID = "admob_mediation_interstitial_unit_id";
    public static String ADMOB_TEST_DEVICE_ID = "admob_test_id";


    /**
     * Takes a comma separated list, e.g. "a,b" becomes [a, b, DEVICE_ID_EMULATOR]; a null argument
     * leaves the current configuration untouched.
     */
    public static void addTestDeviceId(String ids) {
        if (ids != null) {
            List<String> testDeviceIds = Arrays.asList(ids.split(","));
            // Copied into an ArrayList because the Arrays.asList view is fixed size and the add
            // below would throw UnsupportedOperationException.
            List<String> testDeviceList = new ArrayList<>(testDeviceIds);
            testDeviceList.add(AdRequest.DEVICE_ID_EMULATOR);
            RequestConfiguration configuration =
                    new RequestConfiguration.Builder().setTestDeviceIds(testDeviceList).build();
            MobileAds.setRequestConfiguration(configuration);
        }
    }

    /**
     * Resolves a resource name at run time; getIdentifier returns 0 for an unknown name, which is
     * turned into an exception so callers can treat any missing entry with a single catch.
     */
    private static String getStringResourceByName(Context context, String name) throws Exception {
        String packageName = context.getPackageName();
        int resId = context.getResources().getIdentifier(name, "string", packageName);
        if (resId == 0) {
            throw new NullPointerException("Resource not found Exception " + name);
        } else {
            return context.getString(resId);
        }
    }


    /**
     * Both resources must exist before the banner is touched; on a missing one the view keeps its
     * previous unit id and nothing is requested.
     */
    public static void initialiseAds(Context mContext, AdView googleAds) {
        String medationUnitId;
        String testDeviceIds;

        try {
            medationUnitId = getStringResourceByName(mContext, ADMOB_MEDIATION_CONFIG_RESOURCE_ID);
            testDeviceIds = getStringResourceByName(mContext, ADMOB_TEST_DEVICE_ID);


            Log.d("", "Ads Unit Id " + googleAds.getAdUnitId());
        } catch (Exception e) {
            Toast.makeText(mContext, "Ads Config not setup Properly", Toast.LENGTH_LONG).show();
            e.printStackTrace();
            return;
        }

        googleAds.setAdUnitId(medationUnitId);
        AdRequest.Builder adRequest = new AdRequest.Builder();
        // Test ids are applied to the global configuration before the request is sent so this load
        // already uses them.
        addTestDeviceId(testDeviceIds);
        googleAds.loadAd(adRequest.build());

        // Each override here only delegates to the superclass.
        googleAds.setAdListener(new AdListener() {
            @Override
            public void onAdClicked() {
                super.onAdClicked();
            }

            @Override
            public void onAdClosed() {
                super.onAdClosed();
            }

            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                super.onAdFailedToLoad(loadAdError);

            }

            @Override
            public void onAdImpression() {
                super.onAdImpression();
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();

            }

            @Override
            public void onAdOpened() {
                super.onAdOpened();
            }

            @Override
            public void onAdSwipeGestureClicked() {
                super.onAdSwipeGestureClicked();
            }
        });

    }

    /**
     * Convenience overload whose listener finishes the activity once the interstitial is closed,
     * so showing it works as the last step before leaving the screen.
     */
    public static void initialiseInterstitialAds(final Activity mContext, AdmobInterstitial googleAds) {


        AdmobAdCallback close_app = new AdmobAdCallback() {
            @Override
            public void onAdClosed() {
                mContext.finish();
            }
        };
        initialiseInterstitialAds(mContext, googleAds, close_app);
    }

    /**
     * Assumes the unit id was already set by initialiseInterstitialAds, since only the test ids
     * are read here before reloading.
     */
    public static void refreshAds(Activity mContext, AdmobInterstitial googleAds, AdmobAdCallback adListener) {

        String testDeviceIds;

        try {
            testDeviceIds = getStringResourceByName(mContext, ADMOB_TEST_DEVICE_ID);
        } catch (Exception e) {
            Toast.makeText(mContext, "Ads Config not setup Properly", Toast.LENGTH_LONG).show();
            e.printStackTrace();
            return;
        }


        addTestDeviceId(testDeviceIds);
        googleAds.loadAd();

        googleAds.setAdListener(adListener);

    }

    /**
     * Unit id and listener are set before loadAd so the load targets the configured unit and its
     * callbacks reach adListener.
     */
    public static void initialiseInterstitialAds(Activity mContext, AdmobInterstitial googleAds, AdmobAdCallback adListener) {
        String medationUnitId;
        String testDeviceIds;

        try {
            medationUnitId = getStringResourceByName(mContext, ADMOB_MEDIATION_INTERSTITIAL_MEDIATION_CONFIG_RESOURCE_ID);
            testDeviceIds = getStringResourceByName(mContext, ADMOB_TEST_DEVICE_ID);

        } catch (Exception e) {
            Toast.makeText(mContext, "Ads Config not setup Properly", Toast.LENGTH_LONG).show();
            e.printStackTrace();
            return;
        }


        googleAds.setAdUnit(medationUnitId);
        addTestDeviceId(testDeviceIds);
        googleAds.setAdListener(adListener);
        googleAds.loadAd();

    }

}
