/*
 * Tests FingerprintSecurityManager against Robolectric's fingerprint and keyguard shadows. Each
 * test starts from the shadows' defaults, which the first assertion expects to leave fingerprint
 * unlock unusable, then turns on hardware, an enrolled finger and a secure screen lock one at a
 * time. The callback appends a short name for each event to told, so the order in which the login
 * screen is told things can be compared as a list.
 */
package service;

import android.app.Application;
import android.app.KeyguardManager;
import android.content.Context;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowFingerprintManager;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Fingerprint unlock (S8): when the sensor may be used, and what the login screen is told. */
@RunWith(RobolectricTestRunner.class)
public class FingerprintSecurityManagerTest {

    private final Application context = RuntimeEnvironment.getApplication();
    private ShadowFingerprintManager sensor;
    private final List<String> told = new ArrayList<>();

    private final FingerprintSecurityManager.Callback callback = new FingerprintSecurityManager.Callback() {
        public void onAuthenticated() { told.add("authenticated"); }
        public void onAuthenticatedPrePost() { told.add("prepost"); }
        public void onAuthenticationError(CharSequence errString) { told.add("error"); }
        public void onAuthenticationFailed() { told.add("failed"); }
        public void onAuthenticationHelp(CharSequence helpString) { told.add("help"); }
        public void onKeyguardNotSecure() { told.add("keyguard"); }
        public void onNoEnrolledFingerPrints() { told.add("no fingerprints"); }
    };

    @Before
    public void setUp() {
        // Shadow.extract gives the shadow behind the application's fingerprint service; its
        // setters fit a sensor and enroll fingers.
        sensor = Shadow.extract(context.getSystemService(Context.FINGERPRINT_SERVICE));
    }

    private void screenLock(boolean secure) {
        shadowOf((KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE)).setIsKeyguardSecure(secure);
    }

    @Test
    public void usableOnlyWithSensorFingerAndScreenLock() {
        assertFalse(FingerprintSecurityManager.isFingerPrintsAuthAvailable(context));
        sensor.setIsHardwareDetected(true);
        assertTrue(FingerprintSecurityManager.isFingerPrintHardwareAvailable(context));
        assertFalse("no finger", FingerprintSecurityManager.isFingerPrintsAuthAvailable(context));
        sensor.setDefaultFingerprints(1);
        // Each step adds one condition, so every false assertion isolates the one still missing.
        assertFalse("no screen lock", FingerprintSecurityManager.isFingerPrintsAuthAvailable(context));
        screenLock(true);
        assertTrue(FingerprintSecurityManager.isFingerPrintsAuthAvailable(context));
    }

    @Test
    public void listeningReportsWhatIsMissingElseTheFingersResult() {
        sensor.setIsHardwareDetected(true);
        FingerprintSecurityManager manager = new FingerprintSecurityManager(context, "key", callback);
        manager.startListening();
        screenLock(true);
        manager.startListening();
        // The first call lacks a screen lock and the second lacks an enrolled finger. Each is
        // expected to report only its first missing condition, with the keyguard check coming
        // before the finger check.
        assertEquals(List.of("keyguard", "no fingerprints"), told);

        told.clear();
        sensor.setDefaultFingerprints(1);
        manager.startListening();
        sensor.authenticationFails();
        sensor.authenticationSucceeds();
        // The failure and the first success callback arrive at once; authenticated is expected
        // only after the main looper has run 500 ms of delayed tasks.
        assertEquals(List.of("failed", "prepost"), told);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(List.of("failed", "prepost", "authenticated"), told);
    }
}
