package com.obbemex.photoLocker;

import android.content.ComponentName;
import android.content.ContentValues;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import com.android.billingclient.api.BillingClient;

import device.Device;

@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(instrumentedPackages = {"com.obbemex.photoLocker", "activities", "broadcast"})
public class ZzScratchSettingsTest {
    Device device;
    @Before public void setUp() throws Exception { device = Device.open(); }
    @After public void tearDown() { device.close(); BillingClient.clearTestPurchases(); }

    void p(String s) { System.out.println("=====\n" + s); }
    void c(String... cmds) { for (String x : cmds) { long t0 = System.currentTimeMillis(); String r = device.run(x); p("> " + x + " (" + (System.currentTimeMillis() - t0) + " ms)\n" + r); } }

    void firstRun() {
        device.run("tap 1", "tap 2", "tap 3", "tap 4", "tap OK", "tap 1", "tap 2", "tap 3", "tap 4", "tap OK");
        device.run("type email me@example.com", "tap Next", "tap OK");
    }

    public static class Sibling extends android.content.ContentProvider {
        public boolean onCreate() { return true; }
        public Cursor query(Uri u, String[] p, String s, String[] a, String o) { MatrixCursor c = new MatrixCursor(new String[]{"is_stealth"}); c.addRow(new Object[]{1}); return c; }
        public String getType(Uri u) { return null; }
        public Uri insert(Uri u, ContentValues v) { return null; }
        public int delete(Uri u, String s, String[] a) { return 0; }
        public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
    }

    @Test public void a() {
        firstRun();
        p("clock " + System.currentTimeMillis() + " app " + ((MyApplication) RuntimeEnvironment.getApplication()).mLastPause);
        c("menu setting", "tap \"Change PIN\"", "tap 5", "tap 6", "tap 7", "tap 8", "tap OK", "tap 5", "tap 6", "tap 7", "tap 8", "tap OK", "wait 2000", "mail");
        c("tap \"Change recovery email\"", "type email nobody", "tap Confirm", "type email new@example.com", "tap Confirm");
        try { p("email=" + LoginV2.reinit(RuntimeEnvironment.getApplication()).getRecoveryEmail()); } catch (Exception e) { p("" + e); }
        c("tap \"Lock albums\"", "tap recycler_view 12", "back", "tap recycler_view 13", "back", "home 6000", "tap albumGrid 0", "tap 9", "tap 9", "tap 9", "tap 9", "tap OK", "tap 5", "tap 6", "tap 7", "tap 8", "tap OK");
    }
    @Test public void b() {
        firstRun();
        BillingClient.addTestPurchase(BillingClient.ProductType.INAPP, "lifetimepurchase");
        ProviderInfo info = new ProviderInfo();
        info.authority = "com.obbemex.videolocker10.SharedProvider";
        Robolectric.buildContentProvider(Sibling.class).create(info);
        c("menu setting", "tap \"Stealth mode\"", "back", "menu upgrade", "back", "tap \"Stealth mode\"", "tap Enable", "back", "back", "dial *1234", "tap select_dialog_listview 0");
    }
}
