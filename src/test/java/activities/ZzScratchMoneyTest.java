package activities;

import android.app.Activity;
import android.view.View;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import device.Device;

@RunWith(RobolectricTestRunner.class)
public class ZzScratchMoneyTest {
    private Device device;
    @Before public void setUp() throws Exception { device = Device.open(); }
    @After public void tearDown() { device.close(); }
    void p(String s) { System.out.println("=== " + s + "\n" + device.run(s)); }

    @Test public void explore() {
        device.run("tap 1", "tap 2", "tap 3", "tap 4", "tap OK", "tap 1", "tap 2", "tap 3", "tap 4", "tap OK");
        device.run("type email me@example.com", "tap Next", "tap OK");
        p("menu home");
        p("tap promo_panel");
        p("back");
        p("menu home");
        p("tap Settings");
        p("tap mHideShortcut");
        p("back");
        p("back");
        p("intent android.intent.action.MAIN");
        p("tap 1"); p("tap 2"); p("tap 3"); p("tap 4"); p("tap OK");
        p("alarms");
    }
}
