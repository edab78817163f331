package com.obbemex.photoLocker;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Environment;
import android.preference.PreferenceManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

import device.Device;

@RunWith(RobolectricTestRunner.class)
public class ZzScratchContentTest {
    private Device device;

    @After
    public void tearDown() {
        device.close();
    }

    static File picture(File dir, String name, int color) throws Exception {
        dir.mkdirs();
        Bitmap b = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        b.eraseColor(color);
        File f = new File(dir, name);
        try (FileOutputStream os = new FileOutputStream(f)) {
            b.compress(Bitmap.CompressFormat.JPEG, 90, os);
        }
        return f;
    }

    static void p(String s) { System.out.println(s.replaceAll("(?m)^.*(ad_|Ad\"|Sponsored|btn_ad|fl_native|adView|fl_ad).*\n", "")); }

    @Test
    public void explore() throws Exception {
        
        device = Device.open();
        device.run("tap 1", "tap 2", "tap 3", "tap 4", "tap OK", "tap 1", "tap 2", "tap 3", "tap 4", "tap OK");
        p(device.run("type email me@example.com", "tap Next", "tap OK"));
        File pics = new File(Environment.getExternalStorageDirectory(), "Pictures");
        File a = picture(pics, "a.jpg", Color.RED);
        String album = Common.getFullPath(device.activity(), "Family");
        System.out.println("V1 " + encryption.v2.FileFormatEncryptionDelegator.getFileFormatEncryptionDelegator(device.activity()).getEncryption(encryption.v2.FileType.PL).encryptPicture(album, a.getPath()));
        System.out.println(device.run("files " + album));
        p(device.run("intent android.intent.action.MAIN"));
        System.out.println("ALARMS: " + device.run("alarms"));
        System.out.println(device.run("files " + album));
        System.out.println("PREF " + PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).getAll());
        System.out.println("BOOT: " + device.run("boot"));
        System.out.println("FILES: " + device.run("files"));
    }
}
