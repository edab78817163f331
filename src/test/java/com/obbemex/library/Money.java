package com.obbemex.library;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.preference.PreferenceManager;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.TestPurchases;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.TestValues;
import com.obbemex.libraries.promo.FirebaseRemoteConfigManager;
import com.obbemex.libraries.promo.SeasonalPromoUtils;
import com.obbemex.photoLocker.Common;

import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import activities.MySubscriptionStatusActivity;
import device.Device;
import encryption.v2.FileFormatEncryptionDelegator;

/** Helpers shared by the tests: the user's first run, login and purchase, a JPEG, a hidden picture, a promo. */
public final class Money {

    public static final long DAY = 86400000L;

    private static final String[] PIN = {"tap 1", "tap 2", "tap 3", "tap 4", "tap OK"};

    private Money() {
    }

    /**
     * The first run: PIN 1234 twice and a recovery email; answers with the album list. The app asks for the PIN
     * again after 5 s away (wall clock), which a slow start of the next screen can take: the user then enters it.
     */
    public static String firstRun(Device device) {
        device.run(PIN);
        device.run(PIN);
        String screen = unlock(device, device.run("type email me@example.com", "tap Next"));
        return screen.contains("[dialog") ? device.run("tap OK") : screen; // the welcome dialog
    }

    /** The user starts the app again from the launcher and enters the PIN; answers with the album list. */
    public static String login(Device device) {
        device.run("intent android.intent.action.MAIN");
        return unlock(device, device.run(PIN));
    }

    private static String unlock(Device device, String screen) {
        return screen.startsWith("[LoginScreenActivity]") ? device.run(PIN) : screen;
    }

    /** Opens the album list's drawer (the up button) unless it is open already; answers with the screen. */
    public static String openDrawer(Device device) {
        String screen = device.run("screen");
        return screen.contains("navigation_drawer") ? screen : device.run("menu home");
    }

    /** The user bought the lifetime upgrade: the store holds it, the subscription screen's own check records it. */
    public static void buy(Device device) {
        TestPurchases.add(BillingClient.ProductType.INAPP, "lifetimepurchase");
        device.activity().startActivity(new Intent(device.activity(), MySubscriptionStatusActivity.class));
        unlock(device, device.run("wait 10", "back")); // back on the screen it started from
    }

    public static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    /** The state a test leaves behind: no test purchase, Remote Config back on res/xml/defaults. */
    public static void reset() {
        TestPurchases.clear();
        FirebaseRemoteConfigManager.Companion.getInstance();
        FirebaseRemoteConfig.getInstance().setDefaultsAsync(com.obbemex.libraries.promo.R.xml.defaults);
    }

    /** Remote Config serves a seasonal promo "Summer sale" running from start to end (ms from now). */
    public static void seasonalPromo(boolean enabled, Object discount, long start, long end) {
        FirebaseRemoteConfigManager.Companion.getInstance(); // its start loads res/xml/defaults: come after it
        SimpleDateFormat f = new SimpleDateFormat(SeasonalPromoUtils.DATE_FORMAT, Locale.US);
        long now = System.currentTimeMillis();
        Map<String, Object> values = new HashMap<>();
        values.put("pl_promo_enabled", enabled);
        values.put("pl_promo_start_date", f.format(new Date(now + start)));
        values.put("pl_promo_end_date", f.format(new Date(now + end)));
        values.put("pl_promo_discount", discount);
        values.put("pl_promo_text_extra", "Summer sale");
        TestValues.set(values);
    }

    /** A JPEG of one colour, w by h. */
    public static byte[] jpeg(int w, int h, int color) {
        Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        b.eraseColor(color);
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        b.compress(Bitmap.CompressFormat.JPEG, 90, os);
        return os.toByteArray();
    }

    /** Writes data to f, making its folder. */
    public static File write(File f, byte[] data) throws Exception {
        f.getParentFile().mkdirs();
        try (FileOutputStream os = new FileOutputStream(f)) {
            os.write(data);
        }
        return f;
    }

    /** A red JPEG hidden in the Camera album. */
    public static void pictureInCamera(Context context) throws Exception {
        File f = write(new File(context.getCacheDir(), "red.jpg"), jpeg(64, 48, Color.RED));
        FileFormatEncryptionDelegator.getFileFormatEncryptionDelegator(context)
                .encryptPicture(Common.getRootPath(context) + "/Camera", f.getPath());
    }
}
