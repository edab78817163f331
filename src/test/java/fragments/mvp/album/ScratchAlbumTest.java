package fragments.mvp.album;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.widget.ImageView;
import androidx.recyclerview.widget.RecyclerView;

import com.obbemex.photoLocker.Common;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;

import device.Device;
import encryption.v2.FileFormatEncryptionDelegator;

@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
public class ScratchAlbumTest {
    Device device;
    @Before public void setUp() throws Exception { device = Device.open(); }
    @After public void tearDown() { device.close(); }

    void p(String s) { System.out.println("=== " + s + "\n" + device.run(s)); }

    File jpeg(File dir, String name, int color) throws Exception {
        dir.mkdirs();
        File f = new File(dir, name);
        Bitmap b = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        b.eraseColor(color);
        try (FileOutputStream os = new FileOutputStream(f)) { b.compress(Bitmap.CompressFormat.JPEG, 90, os); }
        return f;
    }

    @Test public void explore() throws Exception {
        device.run("tap 1", "tap 2", "tap 3", "tap 4", "tap OK", "tap 1", "tap 2", "tap 3", "tap 4", "tap OK", "type email me@example.com");
        p("tap Next");
        p("tap OK");
        String root = Common.getRootPath(device.activity());
        File src = new File(device.activity().getCacheDir(), "src");
        File j = jpeg(src, "IMG.jpg", Color.RED);
        byte[] orig = java.nio.file.Files.readAllBytes(j.toPath());
        System.out.println("JPEG head " + Integer.toHexString(orig[0] & 0xff) + " len " + orig.length);
        FileFormatEncryptionDelegator d = FileFormatEncryptionDelegator.getFileFormatEncryptionDelegator(device.activity());
        System.out.println("encrypt " + d.encryptPicture(root + "/Family", j.getPath()));
        p("files " + root);
        p("tap fab_add");
        p("type etFolderName Trip");
        p("tap Save");
        p("files " + root);
        p("wait 500");
        RecyclerView rv = device.activity().findViewById(com.obbemex.photoLocker.R.id.albumGrid);
        for (int i = 0; i < rv.getChildCount(); i++) {
            ImageView iv = rv.getChildAt(i).findViewById(com.obbemex.photoLocker.R.id.r2);
            System.out.println("cell " + i + " drawable " + iv.getDrawable());
        }
        for (int i = 0; i < rv.getChildCount(); i++) {
            ImageView iv = rv.getChildAt(i).findViewById(com.obbemex.photoLocker.R.id.r2);
            Bitmap bm = ((android.graphics.drawable.BitmapDrawable) iv.getDrawable()).getBitmap();
            System.out.println("cell " + i + " bitmap " + bm.getWidth() + "x" + bm.getHeight() + " px " + Integer.toHexString(bm.getPixel(bm.getWidth()/2, bm.getHeight()/2)));
        }
        p("tap button_popup");
        org.robolectric.shadows.ShadowWindowManagerImpl wm = org.robolectric.shadow.api.Shadow.extract(device.activity().getSystemService(android.content.Context.WINDOW_SERVICE));
        for (android.view.View v : wm.getViews()) System.out.println("WIN " + v + " " + v.getLayoutParams() + " att " + v.isAttachedToWindow());
        p("tap \"Rename album\"");
        p("type etFolderName Trip2");
        p("tap Save");
        p("files " + root);
        p("shot /tmp/albums.png");
        p("pick /tmp/outpick");
        p("tap albumGrid 0");
        p("back");
        p("back");
        p("tap albumGrid 1");
        p("back");
        p("back");
        p("tap button_popup 1");
        p("tap Unhide");
        System.out.println("TOAST " + org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        p("files /tmp/outpick");
        p("files " + root);
        p("tap button_popup");
        p("tap Delete");
        p("tap md_buttonDefaultPositive");
        p("tap Done");
        p("files " + root);
        p("menu help");
        p("screen");
        p("back");
        p("menu setting");
        p("screen");
        p("back");
        p("menu upgrade");
        p("screen");
        p("back");
        p("tap drawer_layout");
    }
}
