/*
 * Robolectric tests that send outgoing-call broadcasts to the app and check which dialled numbers
 * it swallows. dial runs an ordered broadcast whose final receiver reads the result data left by
 * the receivers before it; null there means the call was cancelled. Each test opens a Device, and
 * tearDown closes it and then resets purchases and Remote Config.
 */
package broadcast;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.obbemex.library.Money;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import device.Device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** The dialler way in (S13): which dialled numbers the app takes over. */
@RunWith(RobolectricTestRunner.class)
public class OtherWaysInTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private Device device;

    @After
    public void tearDown() {
        device.close();
        Money.reset();
    }

    /** Dials through the phone's ordered broadcast; the number the call goes on with, null when cancelled. */
    private String dial(String number) {
        // The marker tells a final receiver that never ran apart from one that saw null.
        final String[] result = {"not delivered"};
        Intent call = new Intent(Intent.ACTION_NEW_OUTGOING_CALL).putExtra(Intent.EXTRA_PHONE_NUMBER, number);
        // The number is also the initial result data, so a broadcast that no receiver changes
        // returns it as dialled.
        app.sendOrderedBroadcast(call, null, new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                result[0] = getResultData();
            }
        }, null, Activity.RESULT_OK, number, null);
        shadowOf(Looper.getMainLooper()).idle();
        return result[0];
    }

    @Test
    public void onlyAStarAndFourToEightDigitsAreTakenInStealthMode() throws Exception {
        device = Device.open();
        Money.firstRun(device);
        // Before the purchase and stealth mode, even a well-formed code goes through to the
        // dialler.
        assertEquals("stealth off", "*1234", dial("*1234"));
        Money.buy(device);
        device.run("menu setting", "tap \"Stealth mode\"", "tap Enable");
        // Each number breaks one rule: no star, too few digits, too many digits, a letter, and a
        // trailing character. All of them must reach the dialler unchanged.
        for (String number : new String[]{"1234", "*123", "*123456789", "*12a4", "*1234#"}) {
            assertEquals(number, dial(number));
        }
        assertNull("a code, even a wrong one, never reaches the dialler", dial("*12345678"));
        // Taking over the call starts no activity either.
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
