/*
 * Drives the app through the Device harness. After a first run it taps the drawer's Video Locker
 * entry, then goes through the upgrade screen. Each time it checks that the newest intent no app
 * took is an ACTION_VIEW of the same market URL.
 */
package library.store;

import android.content.Intent;

import com.obbemex.library.Money;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import device.Device;

import static org.junit.Assert.assertEquals;

/** M7: the links to the sibling video app open its store page. */
@RunWith(RobolectricTestRunner.class)
public class StorePagesTest {

    private Device device;

    @After
    public void tearDown() {
        if (device != null) device.close();
    }

    private String lastStorePage() {
        Intent i = device.others.get(device.others.size() - 1);
        assertEquals(Intent.ACTION_VIEW, i.getAction());
        return i.getDataString();
    }

    @Test
    public void theDrawerAndTheSubscriptionScreenOpenTheVideoAppsStorePage() throws Exception {
        device = Device.open();
        Money.firstRun(device);
        Money.openDrawer(device);
        device.run("tap \"Video Locker\"");
        assertEquals("market://details?id=com.obbemex.videolocker", lastStorePage());

        device.run("menu upgrade", "tap \"Upgrade now\"", "tap locker_premium");
        // Device.others collects every intent no app took, so a count of two means the flow opened
        // exactly two store pages and nothing else unhandled.
        assertEquals(2, device.others.size());
        assertEquals("market://details?id=com.obbemex.videolocker", lastStorePage());
    }
}
