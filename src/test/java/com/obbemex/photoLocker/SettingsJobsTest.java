package com.obbemex.photoLocker;

import android.app.Application;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;

import androidx.viewpager.widget.ViewPager;

import com.android.billingclient.api.BillingClient;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

import device.Device;
import encryption.v2.PictureEncryptionV2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Settings and the other ways in (S8, S10-S18), run as a user from the start: PIN 1234, recovery
 * me@example.com. The app's own classes are instrumented so that its clock (the 5 s re-lock) is
 * Robolectric's: a slow run of the stand-in does not count as time away from the app.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = {"com.obbemex.photoLocker", "activities", "broadcast"})
public class SettingsJobsTest {

    private static final String[] KEYS = {"zero", "one", "two", "three", "four", "five", "six", "seven", "eight", "nine"};

    private Device device;
    private Application app;

    @Before
    public void setUp() throws Exception {
        device = Device.open();
        app = RuntimeEnvironment.getApplication();
        run(pin("1234"));
        run(pin("1234"));
        run("type email me@example.com", "tap Next", "tap OK");
    }

    @After
    public void tearDown() {
        device.close();
        BillingClient.clearTestPurchases();
    }

    private String run(String... lines) {
        return device.run(lines);
    }

    /** The keypad taps for a PIN, then OK. */
    private static String[] pin(String digits) {
        List<String> taps = new ArrayList<>();
        for (char c : digits.toCharArray()) taps.add("tap button_" + KEYS[c - '0']);
        taps.add("tap button_ok");
        return taps.toArray(new String[0]);
    }

    /** Leaves the app for 6 s: it asks for the PIN again. */
    private String relock() {
        String screen = run("home 6000");
        assertTrue(screen, screen.startsWith("[LoginScreenActivity]"));
        return screen;
    }

    private boolean launcherShown() {
        return app.getPackageManager().getComponentEnabledSetting(new ComponentName(app, LoginScreenActivity.class))
                != PackageManager.COMPONENT_ENABLED_STATE_DISABLED;
    }

    /** The sibling video app, reporting that it is in stealth mode too. */
    public static class SiblingInStealth extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor c = new MatrixCursor(new String[]{"is_stealth"});
            c.addRow(new Object[]{1});
            return c;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void s8FingerprintUnlocksOnceEnabledInTheFullVersion() {
        run("finger enrol", "menu setting");
        String screen = run("tap \"Fingerprint unlock\"");
        assertTrue("LITE: the subscription page instead", screen.startsWith("[MySubscriptionStatusActivity]"));
        run("back");
        BillingClient.addTestPurchase(BillingClient.ProductType.INAPP, "lifetimepurchase");
        screen = run("tap \"Fingerprint unlock\"");
        assertTrue(screen, screen.contains("\"Lifetime user\""));
        run("back");
        screen = run("tap \"Fingerprint unlock\"");
        assertTrue(screen, screen.contains("\"Fingerprint enabled\""));
        run("tap OK", "back");

        screen = relock();
        assertTrue(screen, screen.contains("fingerprint_container"));
        screen = run("finger wrong", "wait 600");
        assertTrue(screen, screen.startsWith("[LoginScreenActivity]"));
        screen = run("finger touch", "wait 600");
        assertTrue(screen, screen.startsWith("[PhotoLockerActivity]"));
    }

    @Test
    public void s10LinkedAppOpensTheVaultWithThePin() {
        relock();
        String screen = run("intent com.obbemex.action.linked com.obbemex.password=9999");
        assertTrue(screen, screen.startsWith("[LoginScreenActivity]"));
        screen = run("intent com.obbemex.action.linked com.obbemex.password=1234");
        assertTrue(screen, screen.startsWith("[PhotoLockerActivity]"));
    }

    @Test
    public void s11SiblingBroadcastOpensTheVaultWithThePin() {
        relock();
        String screen = run("broadcast com.obbemex.photoLocker.broadcast.main LOCKER_PASS=9999");
        assertTrue(screen, screen.startsWith("[LoginScreenActivity]"));
        screen = run("broadcast com.obbemex.photoLocker.broadcast.main LOCKER_PASS=1234");
        assertTrue(screen, screen.startsWith("[PhotoLockerActivity]"));
    }

    @Test
    public void s12StealthModeShowsTheUpgradePromptInLite() {
        String screen = run("menu setting", "tap \"Stealth mode\"");
        assertTrue(screen, screen.contains("\"Stealth mode is a premium feature\""));
        screen = run("back", "back", "back", "dial *1234");
        assertTrue(screen, screen.startsWith("call goes on to *1234"));
        assertTrue(launcherShown());
    }

    @Test
    public void s14ChangedPinUnlocksTheOldOneNoLongerAndIsMailed() {
        run("menu setting", "tap \"Change PIN\"");
        run(pin("5678"));
        String screen = run(pin("5678"));
        assertTrue(screen, screen.startsWith("[SettingsActivity]"));
        String mail = run("wait 1000", "mail");
        assertTrue(mail, mail.startsWith("mail to me@example.com") && mail.contains("5678"));

        run("back");
        relock();
        screen = run(pin("1234"));
        assertTrue(screen, screen.startsWith("[LoginScreenActivity]") && screen.contains("\"Wrong PIN.\""));
        screen = run(pin("5678"));
        assertTrue(screen, screen.startsWith("[PhotoLockerActivity]"));
    }

    @Test
    public void s15RecoveryEmailIsChangedAndAnInvalidOneRefused() throws Exception {
        String screen = run("menu setting", "tap \"Change recovery email\"");
        assertTrue(screen, screen.contains("email AppCompatEditText \"me@example.com\""));
        screen = run("type email nobody", "tap Confirm");
        assertTrue(screen, screen.startsWith("[PlaceHolderRecovery]"));
        assertEquals("Please enter a valid email address.", ShadowToast.getTextOfLatestToast());
        assertEquals("me@example.com", new LoginV2(app).getRecoveryEmail());

        screen = run("type email new@example.com", "tap Confirm");
        assertTrue(screen, screen.startsWith("[SettingsActivity]"));
        assertEquals("new@example.com", new LoginV2(app).getRecoveryEmail());
    }

    @Test
    public void s16FolderLockOpensWithoutThePinAndAlbumsAskForIt() {
        String screen = run("menu setting", "tap \"Lock albums\"");
        assertTrue(screen, screen.contains("\"Lock albums\"") && screen.contains("[x]"));
        screen = run("home 6000");
        assertTrue(screen, screen.startsWith("[PhotoLockerActivity]"));

        screen = run("tap albumGrid 0");
        assertTrue(screen, screen.contains("\"Please enter your PIN\""));
        run(pin("9999"));
        assertEquals("Wrong PIN.", ShadowToast.getTextOfLatestToast());
        screen = run(pin("1234"));
        assertTrue(screen, screen.startsWith("[AlbumContentsActivity] title=\"Camera\""));
    }

    @Test
    public void s17ChosenLanguageRestartsTheAppInIt() {
        String screen = run("menu setting", "tap recycler_view 10");
        assertTrue(screen, screen.contains("#1 \"Español\""));
        screen = run("tap select_dialog_listview 1");
        assertTrue(screen, screen.startsWith("[LoginScreenActivity]"));
        assertEquals("es", device.activity().getResources().getConfiguration().getLocales().get(0).getLanguage());
        assertTrue(run(pin("1234")).startsWith("[PhotoLockerActivity]"));
        assertEquals("es", device.activity().getResources().getConfiguration().getLocales().get(0).getLanguage());
    }

    @Test
    public void s18AboutAndHelpOpen() {
        String screen = run("menu setting", "tap recycler_view 12");
        assertTrue(screen, screen.startsWith("[PlaceHolderHelpActivity]") && screen.contains("\"Help\""));
        screen = run("tap OK");
        assertTrue(screen, screen.startsWith("[SettingsActivity]"));
        screen = run("tap recycler_view 13");
        assertTrue(screen, screen.startsWith("[AboutAndSupportActivity]") && screen.contains("\"Version 2.2.6_139\""));
    }
}
