/*
 * Runs settings features and other ways into the vault as a user would, each test starting from a
 * completed first run on a fresh simulated device. Helpers turn a PIN into keypad taps, relock the
 * app by leaving it for 6 s, press back until no activity remains, and read whether
 * LoginScreenActivity's launcher component is enabled. Premium-only features are unlocked by
 * adding a purchase to TestPurchases, which tearDown clears so the next test starts unpaid. The
 * stealth test also creates SettingsRulesTest.Sibling as the video locker's provider so the locker
 * chooser appears.
 */
package com.obbemex.photoLocker;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.graphics.Color;

import androidx.viewpager.widget.ViewPager;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.TestPurchases;
import com.obbemex.library.Money;
import com.obbemex.promo.utils.settings.MySettings;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.List;

import device.Device;
import encryption.v2.PictureEncryptionV2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Settings and the other ways in (S8, S10-S18), run as a user from the start: PIN 1234, recovery
 * me@example.com.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsJobsTest {

    /**
     * Digit names indexed by digit value, matching the keypad button ids.
     */
    private static final String[] KEYS = {"zero", "one", "two", "three", "four", "five", "six", "seven", "eight", "nine"};

    private Device device;
    private Application app;

    @Before
    public void setUp() throws Exception {
        device = Device.open();
        app = RuntimeEnvironment.getApplication();
        Money.firstRun(device);
    }

    @After
    public void tearDown() {
        device.close();
        TestPurchases.clear();
    }

    private String run(String... lines) {
        return device.run(lines);
    }

    /** The keypad taps for a PIN, then OK. */
    private static String[] pin(String digits) {
        List<String> taps = new ArrayList<>();
        // c - '0' turns a digit into its index; for example, '5' gives KEYS[5] and so the tap "tap
        // button_five".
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

    /** Back until the app is closed (a screen, an open drawer, the album list). */
    private void closeApp() {
        String screen = "";
        // At most four backs, stopping early once the dump reports no activity.
        for (int i = 0; i < 4 && !screen.startsWith("[no activity"); i++) screen = run("back");
        assertTrue(screen, screen.startsWith("[no activity"));
    }

    private boolean launcherShown() {
        // Any state other than DISABLED counts as shown, so the default state counts as visible.
        return app.getPackageManager().getComponentEnabledSetting(new ComponentName(app, LoginScreenActivity.class))
                != PackageManager.COMPONENT_ENABLED_STATE_DISABLED;
    }

    @Test
    public void s8FingerprintUnlocksOnceEnabledInTheFullVersion() {
        // Enrols a fingerprint first, so only the paid check can block the feature.
        run("finger enrol", "menu setting");
        String screen = run("tap \"Fingerprint unlock\"");
        assertTrue("LITE: the subscription page instead", screen.startsWith("[MySubscriptionStatusActivity]"));
        run("back");
        // With a purchase added mid-test, the next tap shows the lifetime status; only the tap
        // after that enables fingerprint.
        TestPurchases.add(BillingClient.ProductType.INAPP, "lifetimepurchase");
        screen = run("tap \"Fingerprint unlock\"");
        assertTrue(screen, screen.contains("\"Lifetime user\""));
        run("back");
        screen = run("tap \"Fingerprint unlock\"");
        assertTrue(screen, screen.contains("\"Fingerprint enabled\""));
        run("tap OK", "back");

        screen = relock();
        assertTrue(screen, screen.contains("fingerprint_container"));
        // A wrong finger keeps the login screen; the 600 ms wait lets the result be handled.
        screen = run("finger wrong", "wait 600");
        assertTrue(screen, screen.startsWith("[LoginScreenActivity]"));
        screen = run("finger touch", "wait 600");
        assertTrue(screen, screen.startsWith("[PhotoLockerActivity]"));
    }

    @Test
    public void s10LinkedAppOpensTheVaultWithThePin() {
        relock();
        // A linked-app intent with a wrong PIN stays at login; the correct PIN opens the albums.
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
    public void s12s18StealthAndHideShortcutAskForTheUpgradeInLite() {
        String screen = run("menu setting", "tap \"Stealth mode\"");
        assertTrue(screen, screen.contains("\"Stealth mode is a premium feature\""));
        screen = run("back", "tap recycler_view 6");
        assertTrue("hide shortcut: the subscription page", screen.startsWith("[MySubscriptionStatusActivity]"));
        // The hide-shortcut setting stays off without a purchase.
        assertFalse(new MySettings(app).isHideAppShortcut());
        // Three backs leave settings; with stealth off, dialling *1234 goes through as a normal
        // call.
        screen = run("back", "back", "back", "dial *1234");
        assertTrue(screen, screen.startsWith("call goes on to *1234"));
        assertTrue(launcherShown());
    }

    @Test
    public void s12s13StealthHidesTheLauncherUntilDisabledAndDiallingThePinOpensTheVaultOrTheChooser() {
        TestPurchases.add(BillingClient.ProductType.INAPP, "lifetimepurchase");
        // Starts the trial on the first visit, then enables stealth on the second.
        run("menu setting", "tap \"Stealth mode\"", "tap \"Start free trial\"", "back");
        String screen = run("tap \"Stealth mode\"", "tap Enable");
        assertTrue(screen, screen.contains("\"Stealth mode\"") && screen.contains("[x]"));
        assertFalse(launcherShown());
        closeApp();
        // With the launcher entry disabled, MAIN resolves to no app.
        assertTrue("no launcher entry", run("intent android.intent.action.MAIN").startsWith("no app"));

        // In stealth mode a dial of * plus a wrong PIN is cancelled and opens nothing, while the
        // correct PIN cancels the call and opens the albums.
        screen = run("dial *9999");
        assertTrue(screen, screen.startsWith("call cancelled\n[no activity"));
        screen = run("dial *1234");
        assertTrue(screen, screen.startsWith("call cancelled\n[PhotoLockerActivity]"));

        closeApp();
        ProviderInfo info = new ProviderInfo();
        info.authority = "com.obbemex.videolocker10.SharedProvider";
        // Set before the provider below is created.
        SettingsRulesTest.Sibling.stealth = 1; // the sibling video app, in stealth mode too
        Robolectric.buildContentProvider(SettingsRulesTest.Sibling.class).create(info);
        // With the sibling locker also in stealth, the correct PIN opens the chooser that lists
        // it.
        screen = run("dial *1234");
        assertTrue(screen, screen.contains("[LockersLauncherActivity]") && screen.contains("\"Video Locker\""));
        screen = run("tap select_dialog_listview 0");
        assertTrue(screen, screen.startsWith("[PhotoLockerActivity]"));

        run("menu setting", "tap \"Stealth mode\"", "tap Disable");
        assertTrue(launcherShown());
    }

    @Test
    public void s13ChoosingTheVideoLockerHandsThePinToItAlone() {
        Robolectric.buildActivity(LockersLauncherActivity.class, new Intent().putExtra("LOCKER_PASS", "1234")).setup();
        // Clicks item 1, the video locker.
        ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 1, 1);
        // The first broadcast that carries LOCKER_PASS must name only that package.
        Intent pin = shadowOf(app).getBroadcastIntents().stream().filter(i -> i.hasExtra("LOCKER_PASS")).findFirst().get();
        assertEquals("com.obbemex.videolocker10", pin.getPackage());
    }

    @Test
    public void s14ChangedPinUnlocksTheOldOneNoLongerAndIsMailed() {
        run("menu setting", "tap \"Change PIN\"");
        // The new PIN is entered twice, to set it and then to confirm it.
        run(pin("5678"));
        String screen = run(pin("5678"));
        assertTrue(screen, screen.startsWith("[SettingsActivity]"));
        // Waits 1 s for the mail to be sent, then reads it.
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
        // An address that is not valid is refused; the screen stays and the stored email is
        // unchanged.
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
        // With album lock on, leaving for 6 s no longer brings the login screen; the PIN is asked
        // when an album opens instead.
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
        // Row 10 opens the language list, where item 1 is Spanish.
        String screen = run("menu setting", "tap recycler_view 10");
        assertTrue(screen, screen.contains("#1 \"Español\""));
        screen = run("tap select_dialog_listview 1");
        // Choosing a language restarts the app at login with the locale applied, and the locale is
        // still set after unlock.
        assertTrue(screen, screen.startsWith("[LoginScreenActivity]"));
        assertEquals("es", device.activity().getResources().getConfiguration().getLocales().get(0).getLanguage());
        assertTrue(run(pin("1234")).startsWith("[PhotoLockerActivity]"));
        assertEquals("es", device.activity().getResources().getConfiguration().getLocales().get(0).getLanguage());
    }

    @Test
    public void s18SlideShowUsesTheDelaySetting() throws Exception {
        PictureEncryptionV2 enc = new PictureEncryptionV2(app);
        for (int color : new int[]{Color.RED, Color.BLUE}) {
            // Encrypts two pictures straight into Camera so the slideshow has a next item.
            assertTrue(enc.encryptPicture(Common.getFullPath(app, "Camera"), new ByteArrayInputStream(Money.jpeg(40, 30, color))));
        }
        String screen = run("menu setting", "tap recycler_view 7");
        // Row 7 is the slideshow delay, which shows 3 at first.
        assertTrue(screen, screen.contains("\"3\""));
        // Changes the delay to 7; the waits below depend on that value.
        run("type 3 7", "tap Set", "back");

        screen = run("tap albumGrid 0", "menu play", "screen");
        assertTrue(screen, screen.startsWith("[PhotoViewActivity]"));
        ViewPager pager = device.activity().findViewById(R.id.pager);
        // After 4 s the first picture still shows, which rules out the old 3 s delay.
        run("wait 4000");
        assertEquals(0, pager.getCurrentItem());
        // At 7.5 s in total the 7 s delay has passed, so item 1 shows.
        run("wait 3500");
        assertEquals(1, pager.getCurrentItem());
    }

    @Test
    public void s18AboutAndHelpOpen() {
        // Row 12 opens Help and row 13 opens About.
        String screen = run("menu setting", "tap recycler_view 12");
        assertTrue(screen, screen.startsWith("[PlaceHolderHelpActivity]") && screen.contains("\"Help\""));
        screen = run("tap OK");
        assertTrue(screen, screen.startsWith("[SettingsActivity]"));
        screen = run("tap recycler_view 13");
        assertTrue(screen, screen.startsWith("[AboutAndSupportActivity]") && screen.contains("\"Version 2.2.6_139\""));
    }
}
