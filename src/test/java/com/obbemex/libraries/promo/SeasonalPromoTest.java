/*
 * Robolectric tests of the seasonal promo, driven by the Remote Config values that
 * Money.seasonalPromo serves. One test runs the app on a Device and reads the drawer and
 * subscription screens. The other builds the repository and manager directly and walks through the
 * discount limits, the enabled flag, the start and end times, and the date format check.
 */
package com.obbemex.libraries.promo;

import com.obbemex.libraries.promo.data.SeasonalPromoRepository;
import com.obbemex.library.Money;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import device.Device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** M5: a seasonal promo enabled in Remote Config shows in the drawer and on the subscription screen. */
@RunWith(RobolectricTestRunner.class)
public class SeasonalPromoTest {

    private Device device;

    @After
    public void tearDown() {
        // device stays null if Device.open failed, so it is closed only when it was opened.
        if (device != null) device.close();
        Money.reset();
    }

    @Test
    public void anEnabledPromoShowsInTheDrawerAndOnTheSubscriptionScreen() throws Exception {
        device = Device.open();
        // The promo started a day ago and ends two days from now, so the drawer's countdown reads
        // just under two days, 1d 23: and some minutes.
        Money.seasonalPromo(true, 30, -Money.DAY, 2 * Money.DAY);
        Money.firstRun(device);
        String screen = Money.openDrawer(device);
        assertTrue(screen, screen.contains("#0 \"30% OFF\" \"Summer sale\" \"1d 23:"));

        screen = device.run("tap \"30% OFF\"");
        assertTrue(screen, screen.startsWith("[MySubscriptionStatusActivity]"));
        assertTrue(screen, screen.contains("promo_view PromoView") && screen.contains("\"30% OFF\""));
        // 19.99 is the 28.56 price less 30 percent: 28.56 × 0.7 = 19.992, shown rounded.
        assertTrue("lifetime at 30% off", screen.contains("\"USD28.56\"") && screen.contains("\"USD19.99\""));
    }

    @Test
    public void remoteConfigDecidesWhetherAndAtWhatDiscountThePromoRuns() {
        SeasonalPromoRepository repository = new SeasonalPromoRepository(FirebaseRemoteConfigManager.Companion.getInstance());
        SeasonalPromoManager manager = new SeasonalPromoManager(repository);
        // With no values set, the defaults run no promo.
        assertNull("res/xml/defaults: no promo", manager.getRunningPromotion());

        Money.seasonalPromo(true, 30, -Money.DAY, Money.DAY);
        assertEquals(30L, manager.getRunningPromotion().getDiscount());
        Money.seasonalPromo(true, 0, -Money.DAY, Money.DAY);
        // A discount of 0 or 100 falls back to 50, while 30 and 99 are kept as served.
        assertEquals(50L, manager.getRunningPromotion().getDiscount());
        Money.seasonalPromo(true, 100, -Money.DAY, Money.DAY);
        assertEquals(50L, manager.getRunningPromotion().getDiscount());
        Money.seasonalPromo(true, 99, -Money.DAY, Money.DAY);
        assertEquals(99L, manager.getRunningPromotion().getDiscount());

        Money.seasonalPromo(false, 30, -Money.DAY, Money.DAY);
        // A disabled flag, a start one day ahead, or an end one day past each stops the promo.
        assertFalse("disabled", manager.hasRunningPromotion());
        Money.seasonalPromo(true, 30, Money.DAY, 2 * Money.DAY);
        assertFalse("not started", manager.hasRunningPromotion());
        Money.seasonalPromo(true, 30, -2 * Money.DAY, -Money.DAY);
        assertFalse("over", manager.hasRunningPromotion());

        SeasonalPromoUtils utils = new SeasonalPromoUtils();
        // isValidDate accepts only the DATE_FORMAT layout with real calendar days: a leap day
        // passes in a leap year and fails in a common year, and a dot-separated day-first string
        // fails.
        assertTrue(utils.isValidDate("2024-02-29 09:00"));
        assertFalse("no such day", utils.isValidDate("2023-02-29 09:00"));
        assertFalse(utils.isValidDate("29.02.2024"));
    }
}
