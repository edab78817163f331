/*
 * Tests premium sharing between this app and its sibling video app. installSibling gives this app
 * a fixed signature through Robolectric's package manager shadow. It then installs a sibling
 * package, signed as the test chooses, that owns a provider at the sibling authority, and creates
 * SiblingProvider there. The provider's static activated flag can be changed between checks.
 * Licence state is read through MyLicenseMgr after either a full device session or direct calls to
 * CrossSubscriptionUtils.checkCrossSubscriptionSetting. ourActivation reads this app's own
 * provider, and tearDown closes the device and resets the Money helpers.
 */
package com.obbemex.photoLocker.provider;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ProviderInfo;
import android.content.pm.Signature;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import com.obbemex.library.Money;
import com.obbemex.photoLocker.MyLicenseMgr;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import device.Device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** M3: the sibling video app's provider makes this app premium; ours tells the sibling about our own purchase. */
@RunWith(RobolectricTestRunner.class)
public class CrossSubscriptionTest {

    /** The sibling app's provider: its activation flag. */
    public static class SiblingProvider extends ContentProviderAdapter {
        /**
         * This is static so that a test can flip the reported flag after the provider is created,
         * with no reinstall.
         */
        static int activated;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // The activation columns always come back. A row is added only for the sibling
            // activation uri, so other uris get an empty cursor.
            MatrixCursor c = new MatrixCursor(IAppContentProvider.COLUMNS_ACTIVATION);
            if (uri.equals(IAppContentProvider.QUERY_VL_ACTIVATION_URL)) c.addRow(new Object[]{activated});
            return c;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }
    }

    private Application app;
    private Device device;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
    }

    /** The sibling app is installed, signed with sigSibling (this app with "0a0b"), and reports activated. */
    private void installSibling(String sigSibling, int activated) {
        // This app's own signature is fixed, so the sibling's signature matches it only when
        // sigSibling is the same string.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
                new Signature[]{new Signature("0a0b")};
        ProviderInfo provider = new ProviderInfo();
        provider.authority = IAppContentProvider.VL_AUTHORITY;
        provider.packageName = "com.obbemex.videolocker";
        provider.name = SiblingProvider.class.getName();
        PackageInfo sibling = new PackageInfo();
        sibling.packageName = provider.packageName;
        sibling.applicationInfo = new ApplicationInfo();
        sibling.applicationInfo.packageName = provider.packageName;
        sibling.providers = new ProviderInfo[]{provider};
        sibling.signatures = new Signature[]{new Signature(sigSibling)};
        // Installing the package makes the sibling visible to the package manager, and building
        // the provider registers it with the content resolver.
        shadowOf(app.getPackageManager()).installPackage(sibling);
        Robolectric.buildContentProvider(SiblingProvider.class).create(provider);
        SiblingProvider.activated = activated;
    }

    private int ourActivation() {
        // try-with-resources closes the cursor. moveToFirst assumes this app's provider returns at
        // least one row.
        try (Cursor c = app.getContentResolver().query(IAppContentProvider.QUERY_PL_ACTIVATION_URL, null, null, null, null)) {
            c.moveToFirst();
            return c.getInt(c.getColumnIndex(IAppContentProvider.COLUMN_ACTIVATED));
        }
    }

    @After
    public void tearDown() {
        if (device != null) device.close();
        Money.reset();
    }

    @Test
    public void aPremiumSiblingUnlocksTheAppAndOurProviderServesOurOwnFlag() throws Exception {
        installSibling("0a0b", 1);
        device = Device.open();
        Money.firstRun(device);
        String screen = Money.openDrawer(device);
        assertTrue(screen, screen.contains("#0 \"Premium\""));
        assertTrue(MyLicenseMgr.isAppFullVersion(app));
        screen = device.run("intent android.intent.action.MAIN");
        assertTrue(screen, screen.startsWith("[LoginScreenActivity]") && !screen.contains("adView"));

        // The sibling's premium unlocks this app but must not show up in the flag this app serves.
        assertEquals("the sibling's premium is not ours to pass on", 0, ourActivation());
        Money.login(device);
        Money.buy(device);
        // A purchase made in this app sets our own flag to 1.
        assertEquals(1, ourActivation());
    }

    @Test
    public void onlyASiblingSignedAlikeThatReportsOneCounts() {
        // No sibling is installed yet, so the check leaves the app on the free version.
        CrossSubscriptionUtils.checkCrossSubscriptionSetting(app);
        assertFalse("no sibling", MyLicenseMgr.isAppFullVersion(app));

        // The sibling reports 1 but its signature differs from this app's, so it is ignored.
        installSibling("0c0d", 1);
        CrossSubscriptionUtils.checkCrossSubscriptionSetting(app);
        assertFalse("signed by another key", MyLicenseMgr.isAppFullVersion(app));

        // Now the signatures match, but the sibling reports 0.
        installSibling("0a0b", 0);
        CrossSubscriptionUtils.checkCrossSubscriptionSetting(app);
        assertFalse("sibling not activated", MyLicenseMgr.isAppFullVersion(app));

        // Only a matching signature together with a reported 1 makes the app full.
        SiblingProvider.activated = 1;
        CrossSubscriptionUtils.checkCrossSubscriptionSetting(app);
        assertTrue(MyLicenseMgr.isAppFullVersion(app));
        // The check also downgrades, so premium follows the sibling's current flag rather than
        // sticking once granted.
        SiblingProvider.activated = 0;
        CrossSubscriptionUtils.checkCrossSubscriptionSetting(app);
        assertFalse("a lapsed sibling subscription locks again", MyLicenseMgr.isAppFullVersion(app));
    }
}
