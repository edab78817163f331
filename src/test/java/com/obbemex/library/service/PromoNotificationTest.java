/*
 * Exercises MyPromoNotificationService, which EIQWakefulReceiver runs from the daily alarm, and
 * the conditions under which it posts a notification. One test fires the alarms on the simulated
 * device and reads the notification from the text answer. The other test calls the service's work
 * method directly through the work helper and counts what the NotificationManager shadow holds.
 * Conditions are added one at a time (welcome promo, first run and login, seasonal promo,
 * purchase), so each check isolates a single rule.
 */
package com.obbemex.library.service;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.obbemex.library.Money;
import com.obbemex.library.inapp.WelcomePromoManager;
import com.obbemex.photoLocker.FirstRunChecker;
import com.obbemex.photoLocker.service.MyPromoNotificationService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import device.Device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** M5: the daily alarm runs EIQWakefulReceiver and MyPromoNotificationService, which posts the promo notification. */
@RunWith(RobolectricTestRunner.class)
public class PromoNotificationTest {

    private Device device;

    @After
    public void tearDown() {
        if (device != null) device.close();
        Money.reset();
    }

    @Test
    public void theDailyAlarmPostsThePromoOnceTheFirstRunIsDone() throws Exception {
        device = Device.open();
        Money.firstRun(device);
        Money.login(device);
        // First run must be complete, because the second test shows the service posts nothing
        // before it.
        assertTrue(new FirstRunChecker(device.activity()).isFirstRunCompleted());
        String answer = device.run("alarms");
        assertTrue(answer, answer.contains("notification \"Photo Locker\": \"Premium upgrade at a discount\""
                + " -> activities.MySubscriptionStatusActivity"));
    }

    /** The notifications the service shows when it runs once. */
    private static List<Notification> work(Application app) {
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Clears earlier notifications so the returned list holds only what this run posts.
        manager.cancelAll();
        MyPromoNotificationService service = Robolectric.buildService(MyPromoNotificationService.class).create().get();
        // Calls the work method directly with an empty intent, bypassing the alarm and the
        // receiver.
        service.onHandleWork(new Intent());
        return shadowOf(manager).getAllNotifications();
    }

    @Test
    public void noPromoBeforeTheFirstRunForPaidUsersOrWithoutAPromo() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Starts a welcome promo before any first run, so an empty result can only come from the
        // first-run rule.
        new WelcomePromoManager(app).launch();
        assertEquals("first run not done", 0, work(app).size());

        device = Device.open();
        Money.firstRun(device);
        Money.login(device);
        new WelcomePromoManager(app).disablePromo();
        assertEquals("no promo runs", 0, work(app).size());

        // Turns on a seasonal promo; its 30 reappears as the percentage in the posted text checked
        // below.
        Money.seasonalPromo(true, 30, -Money.DAY, Money.DAY);
        List<Notification> posted = work(app);
        assertEquals(1, posted.size());
        assertEquals("30% OFF Summer sale", posted.get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // After a purchase the service posts nothing, even though the seasonal promo is still on.
        Money.buy(device);
        assertEquals("paid", 0, work(app).size());
    }
}
