/*
 * Drives the upgrade screen on the simulated device and checks both billing outcomes against the
 * app's stored flag and its own license check. Each test opens a Device, runs the first-run flow
 * with Money.firstRun, then sends text commands and searches the returned screen dump for view ids
 * and texts. Money.reset runs both before and after each test, so preferences left by one test are
 * gone before the next. The second test registers its purchase with TestPurchases before opening
 * the device, so the store already holds it when the upgrade screen queries it.
 */
package com.obbemex.library.activity;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.TestPurchases;
import com.obbemex.library.Money;
import com.obbemex.photoLocker.MyLicenseMgr;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import device.Device;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** M1, M2: the subscription screen over the billing stand-in, unpaid unless a test adds a purchase. */
@RunWith(RobolectricTestRunner.class)
public class SubscriptionStatusActivityTest {

    private Device device;

    @Before
    public void setUp() throws Exception {
        Money.reset();
    }

    @After
    public void tearDown() {
        device.close();
        Money.reset();
    }

    @Test
    public void upgradePromptShowsTheStorePricesAndABuyEndsUnpaid() throws Exception {
        device = Device.open();
        Money.firstRun(device);
        // Opens the upgrade menu item, then the prompt's button; the first bracketed token of the
        // dump names the activity in front.
        String screen = device.run("menu upgrade", "tap \"Upgrade now\"");
        assertTrue(screen, screen.startsWith("[MySubscriptionStatusActivity]"));
        assertTrue(screen, screen.contains("user_status AppCompatTextView \"BASIC\""));
        assertTrue(screen, screen.contains("\"USD1.99/mo\"") && screen.contains("\"USD9.99/yr\"") && screen.contains("\"USD19.99\""));

        // Selecting monthly and then lifetime leaves lifetime chosen, so the description shows the
        // one-time price.
        screen = device.run("tap subscription_monthly_view", "tap subscription_lifetime_view");
        assertTrue(screen, screen.contains("Unlock all features forever for USD19.99."));
        screen = device.run("tap Buy");
        assertTrue(screen, screen.startsWith("[MySubscriptionStatusActivity]") && screen.contains("\"BASIC\""));
        // The default of true makes this fail when the key is missing, so it passes only if false
        // was actually written.
        assertFalse(Money.prefs().getBoolean("product_purchased", true));
        assertFalse(MyLicenseMgr.isAppFullVersion(device.activity()));
    }

    @Test
    public void aPurchaseUnlocksThePaidBranchThroughTheAppsOwnCheck() throws Exception {
        TestPurchases.add(BillingClient.ProductType.SUBS, "monthlysub");
        device = Device.open();
        Money.firstRun(device);
        assertFalse("nothing is paid before the app checks the store", MyLicenseMgr.isAppFullVersion(device.activity()));

        String screen = device.run("menu upgrade", "tap \"Upgrade now\"");
        assertTrue(screen, screen.contains("user_status AppCompatTextView \"PREMIUM\""));
        assertFalse(screen, screen.contains("subscription_monthly_view"));
        // The default here is false, the reverse of the first test, so only a stored true passes.
        assertTrue(Money.prefs().getBoolean("product_purchased", false));

        device.run("back");
        screen = Money.openDrawer(device);
        assertTrue(screen, screen.contains("#0 \"Premium\"") && screen.contains("\"Subscription\""));
        assertFalse(screen, screen.contains("promo_panel"));

        Money.pictureInCamera(device.activity());
        // Presets the view counter that the interstitial reads, as PhotoViewActivityTest shows, so
        // opening a photo below exercises that check for a paid user.
        Money.prefs().edit().putInt("PL_VIEW_COUNTER", 11).commit();
        screen = device.run("back", "tap albumGrid 0");
        assertTrue(screen, screen.startsWith("[AlbumContentsActivity]") && !screen.contains("adView"));
        screen = device.run("tap albumGrid 0");
        assertTrue(screen, screen.startsWith("[PhotoViewActivity]"));
        assertFalse("no interstitial", Money.prefs().contains("interstitial_last_shown"));

        // A fresh MAIN intent relaunches at the login screen, whose layout must also carry no ad
        // view once paid.
        screen = device.run("intent android.intent.action.MAIN");
        assertTrue(screen, screen.startsWith("[LoginScreenActivity]") && !screen.contains("adView"));
    }
}
