/*
 * Checks ad behaviour in two ways. A full free-user session runs through Device and the shared
 * Money helpers, reading the photo view counter and the interstitial timestamp from preferences.
 * Then the native ad handler chain is driven directly with an ads implementation whose every load
 * fails at once.
 */
package com.obbemex.photoLocker.ads;

import android.view.View;

import com.obbemex.library.Money;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ads.AbstractAdsImpl;
import ads.NativeAdsHandler;
import device.Device;
import fragments.mvp.photo.PhotoPreferences;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** M6: free users see banners and, after 10 photo views, an interstitial before the next photo. */
@RunWith(RobolectricTestRunner.class)
public class AdsTest {

    private Device device;

    @After
    public void tearDown() {
        // The device is null in the chain test, which never opens one.
        if (device != null) device.close();
    }

    @Test
    public void aFreeUserSeesBannersAndAnInterstitialBeforeThePhotoAfterTenViews() throws Exception {
        device = Device.open();
        Money.firstRun(device);
        Money.pictureInCamera(device.activity());
        String screen = device.run("tap albumGrid 0");
        assertTrue(screen, screen.startsWith("[AlbumContentsActivity]") && screen.contains("adView SandwichNativeAdsView")
                && screen.contains("\"Sponsored\""));

        // Eleven photo views go by without the interstitial_last_shown key being written.
        for (int i = 0; i < 11; i++) {
            screen = device.run("tap albumGrid 0");
            assertTrue(screen, screen.startsWith("[PhotoViewActivity]"));
            device.run("back");
            assertFalse("view " + (i + 1) + ": no interstitial yet", Money.prefs().contains("interstitial_last_shown"));
        }
        // The twelfth view writes the key and still ends on the photo.
        screen = device.run("tap albumGrid 0");
        assertTrue("the interstitial was shown, then the photo", Money.prefs().contains("interstitial_last_shown"));
        assertTrue(screen, screen.startsWith("[PhotoViewActivity]"));
        // The counter reads 1 right after the interstitial, so it was reset and then counted the
        // photo just opened.
        assertEquals("the count starts again", 1, Money.prefs().getInt(PhotoPreferences.PREF_VIEW_COUNTER, 0));

        // After leaving and relaunching, the login screen also carries sponsored content.
        screen = device.run("back", "back", "intent android.intent.action.MAIN");
        assertTrue(screen, screen.startsWith("[LoginScreenActivity]") && screen.contains("\"Sponsored\""));
    }

    @Test
    public void theLastHandlerOfTheChainTakesItsAdsFailureQuietly() {
        // A one-element array lets the local class change the count, because captured locals must
        // be effectively final.
        final int[] loads = {0};
        class FailingAds extends AbstractAdsImpl {
            /**
             * Each load counts itself and reports failure to the handler's callback at once.
             */
            @Override public void load() { loads[0]++; mCallback.onError(); }
            @Override public View getView() { return null; }
            @Override public void onPause() { }
            @Override public void onResume() { }
            @Override public void destroy() { }
        }
        NativeAdsHandler first = new NativeAdsHandler(new FailingAds());
        first.setNextHandler(new NativeAdsHandler(new FailingAds()));
        // handle() starts at the first handler. Its failure passes the request to the second, and
        // that one's failure must end the chain without an exception.
        first.handle();
        assertEquals("the second handler's ad was asked for, and its failure ends the chain", 2, loads[0]);
    }
}
