/*
 * Checks the welcome promotion that WelcomePromoManager keeps in shared preferences: its three-day
 * window, the countdown and discounted price on the upgrade screen, the MyPromoActivity offer, and
 * how the period ends. The first test goes through the simulated device after first run; the
 * second drives the manager directly on the Robolectric application. Period state persists between
 * launch calls, and MyPromoActivity finishes as soon as it is built once the manager's counters or
 * stop flag close the offer.
 */
package com.obbemex.library.inapp;

import android.app.Application;
import android.content.Intent;

import com.obbemex.library.Money;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import activities.MyPromoActivity;
import device.Device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** M4: the app's start opens the 3-day welcome promo; its offer and prices show while it runs. */
@RunWith(RobolectricTestRunner.class)
public class WelcomePromoTest {

    private Device device;

    @After
    public void tearDown() {
        // Checks for null so a failed Device.open does not also raise an error here; the second
        // test never opens a device.
        if (device != null) device.close();
    }

    @Test
    public void theFirstStartOpensAThreeDayWelcomeOffer() throws Exception {
        device = Device.open();
        Money.firstRun(device);
        WelcomePromoManager promo = new WelcomePromoManager(device.activity());
        assertTrue(promo.isPromoEnabled());
        // End minus start must be exactly 3 * Money.DAY.
        assertEquals(3 * Money.DAY, promo.getPromoEndDate() - promo.getPromoStartDate());

        String screen = device.run("menu upgrade", "tap \"Upgrade now\"");
        assertTrue(screen, screen.contains("promo_banner CountDownBannerView") && screen.contains("\"Premium upgrade at a discount\""));
        // Just after the start, about 2 days 23 hours remain, so only that prefix is checked; the
        // minutes depend on elapsed time.
        assertTrue(screen, screen.contains("\"2d 23:"));
        assertTrue("half price, the full one struck through", screen.contains("\"USD39.98\"") && screen.contains("\"USD19.99\""));

        // Starts the offer activity directly; the 10 ms wait lets it come to the front before the
        // dump is taken.
        device.activity().startActivity(new Intent(device.activity(), MyPromoActivity.class));
        screen = device.run("wait 10");
        assertTrue(screen, screen.startsWith("[MyPromoActivity]") && screen.contains("\"Premium upgrade at a discount\""));
        screen = device.run("tap \"Upgrade now\"");
        assertTrue(screen, screen.startsWith("[MySubscriptionStatusActivity]"));
    }

    @Test
    public void thePromoEndsForGoodAndItsOfferClosesOnceOverOrCancelledTwice() {
        Application app = RuntimeEnvironment.getApplication();
        WelcomePromoManager promo = new WelcomePromoManager(app);
        promo.launch();
        long end = promo.getPromoEndDate();
        promo.launch();
        assertEquals("a later start keeps the running period", end, promo.getPromoEndDate());

        // Each pass builds a fresh offer and then records one cancel: passes 0 and 1 stay open,
        // while pass 2 sees two cancels and finishes at once.
        for (int cancels = 0; cancels < 3; cancels++) {
            MyPromoActivity offer = org.robolectric.Robolectric.buildActivity(MyPromoActivity.class).setup().get();
            assertEquals("cancelled " + cancels + " times", cancels >= 2, offer.isFinishing());
            promo.increaseCancelLimit();
        }

        // Writes an end time 1 ms in the past into the manager's preference file, so the next
        // launch sees the period as over.
        app.getSharedPreferences("com.obbemex.photolocker.promo", 0).edit()
                .putLong("com.obbemex.photolocker.promo.end_date", System.currentTimeMillis() - 1).commit();
        promo.launch();
        assertFalse(promo.isPromoEnabled());
        assertTrue(promo.isPromoStop());
        // Launching again after the stop must not open a new period, and the offer screen keeps
        // closing itself.
        promo.launch();
        assertFalse("it never starts again", promo.isPromoEnabled());
        assertTrue(org.robolectric.Robolectric.buildActivity(MyPromoActivity.class).setup().get().isFinishing());
    }
}
