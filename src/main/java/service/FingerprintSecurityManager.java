package service;

import android.annotation.TargetApi;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.CancellationSignal;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;

/**
 * Listens for a fingerprint through Android's FingerprintManager (API 23+) and reports to a
 * Callback. Whether the app unlocks with a fingerprint is the settings checkbox "mFingerPrint".
 */
@TargetApi(Build.VERSION_CODES.M)
public class FingerprintSecurityManager extends FingerprintManager.AuthenticationCallback {

    /**
     * Same key as SettingsActivity.PREFS_FINGER_PRINT, so the checkbox and this flag stay in step.
     */
    private static final String PREFS_FINGER_PRINT = "mFingerPrint";
    /**
     * onAuthenticatedPrePost shows the success state, onAuthenticated follows after this delay.
     */
    private static final long SUCCESS_DELAY_MILLIS = 500;

    private final FingerprintManager mFingerprintManager;
    private final KeyguardManager mKeyguardManager;
    private final Callback mCallback;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private CancellationSignal mCancellationSignal;
    private boolean mSelfCancelled;

    /**
     * Throws a RuntimeException when the device has no fingerprint service. The key name only
     * labels that error: no CryptoObject is bound, the unlock itself is the PIN login's.
     */
    public FingerprintSecurityManager(Context context, String keyName, Callback callback) {
        mFingerprintManager = (FingerprintManager) context.getSystemService(Context.FINGERPRINT_SERVICE);
        mKeyguardManager = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
        if (mFingerprintManager == null || mKeyguardManager == null)
            throw new IllegalStateException("Fingerprint service not available: " + keyName);
        mCallback = callback;
    }

    private static FingerprintManager getManager(Context context) {
        if (context == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
            return null;
        return (FingerprintManager) context.getSystemService(Context.FINGERPRINT_SERVICE);
    }

    public static boolean isFingerPrintHardwareAvailable(Context context) {
        FingerprintManager manager = getManager(context);
        return manager != null && manager.isHardwareDetected();
    }

    /**
     * Hardware present, a fingerprint enrolled and the screen lock secured.
     */
    public static boolean isFingerPrintsAuthAvailable(Context context) {
        FingerprintManager manager = getManager(context);
        if (manager == null || !manager.isHardwareDetected() || !manager.hasEnrolledFingerprints())
            return false;
        KeyguardManager keyguard = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
        return keyguard != null && keyguard.isKeyguardSecure();
    }

    public static boolean isFingerPrintsSecurityEnabled(Context context) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        return sp.getBoolean(PREFS_FINGER_PRINT, false);
    }

    public static void setFingerPrintsSecurityEnabled(Context context, boolean enabled) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        sp.edit().putBoolean(PREFS_FINGER_PRINT, enabled).commit();
    }

    public boolean isFingerPrintAuthAvailable() {
        return mFingerprintManager.isHardwareDetected()
                && mFingerprintManager.hasEnrolledFingerprints()
                && mKeyguardManager.isKeyguardSecure();
    }

    /**
     * Reports a missing screen lock or missing fingerprints instead of listening.
     */
    public void startListening() {
        if (!mKeyguardManager.isKeyguardSecure()) {
            mCallback.onKeyguardNotSecure();
            return;
        }
        if (!mFingerprintManager.hasEnrolledFingerprints()) {
            mCallback.onNoEnrolledFingerPrints();
            return;
        }
        stopListening();
        mCancellationSignal = new CancellationSignal();
        mSelfCancelled = false;
        mFingerprintManager.authenticate(null, mCancellationSignal, 0, this, null);
    }

    public void stopListening() {
        mHandler.removeCallbacksAndMessages(null);
        if (mCancellationSignal != null) {
            mSelfCancelled = true;
            mCancellationSignal.cancel();
            mCancellationSignal = null;
        }
    }

    @Override
    public void onAuthenticationError(int errMsgId, CharSequence errString) {
        // Cancelling from stopListening also ends here; that is not an error for the user.
        if (!mSelfCancelled)
            mCallback.onAuthenticationError(errString);
    }

    @Override
    public void onAuthenticationHelp(int helpMsgId, CharSequence helpString) {
        mCallback.onAuthenticationHelp(helpString);
    }

    @Override
    public void onAuthenticationFailed() {
        mCallback.onAuthenticationFailed();
    }

    @Override
    public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result) {
        mCancellationSignal = null;
        mCallback.onAuthenticatedPrePost();
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mCallback.onAuthenticated();
            }
        }, SUCCESS_DELAY_MILLIS);
    }

    public interface Callback {
        void onAuthenticated();

        void onAuthenticatedPrePost();

        void onAuthenticationError(CharSequence errString);

        void onAuthenticationFailed();

        void onAuthenticationHelp(CharSequence helpString);

        void onKeyguardNotSecure();

        void onNoEnrolledFingerPrints();
    }
}
