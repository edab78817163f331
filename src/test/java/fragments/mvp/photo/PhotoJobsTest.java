/*
 * Drives the photo screens of an album end to end through the Device helper after Money.firstRun.
 * It covers gallery import, camera capture, full-screen viewing, slide show, move, delete, unhide,
 * selection, and restoring after a rotation or a process end. Photos are either hidden by the real
 * v2 encryption with set modification times, so the grid order is known, or written as plain JPEGs
 * under a phone folder in the cache that the gallery command points at. Checks decrypt each .pl2
 * file with PictureEncryptionV2 and compare bytes with the originals.
 */
package fragments.mvp.photo;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.SystemClock;
import android.widget.GridView;
import android.view.MotionEvent;
import android.view.View;

import com.obbemex.photoLocker.Common;
import com.obbemex.photoLocker.PhotoPickerActivity;
import com.obbemex.photoLocker.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import com.obbemex.library.Money;

import device.Device;
import encryption.v2.PictureEncryptionV2;
import ui.MyViewPager;

import static com.obbemex.library.Money.jpeg;
import static com.obbemex.library.Money.write;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** P1-P7: the photos of an album, driven from the app's start as a user does. */
@RunWith(RobolectricTestRunner.class)
public class PhotoJobsTest {

    private Device device;
    private File phone;

    @Before
    public void setUp() throws Exception {
        device = Device.open();
        Money.firstRun(device);
        // Cache folder used as the phone's storage for the gallery and camera files.
        phone = new File(RuntimeEnvironment.getApplication().getCacheDir(), "phone");
    }

    @After
    public void tearDown() {
        device.close();
    }

    /**
     * Full vault path of a named album.
     */
    String album(String name) {
        return Common.getFullPath(RuntimeEnvironment.getApplication(), name);
    }

    /** The album's hidden files (not the thumbnails), sorted. */
    static List<File> hidden(String album) {
        // File::isFile skips the .thumbs folder. listFiles returns null for a missing folder,
        // which becomes an empty list. l.sort(null) uses File's natural path order.
        File[] fs = new File(album).listFiles(File::isFile);
        List<File> l = new ArrayList<>(Arrays.asList(fs == null ? new File[0] : fs));
        l.sort(null);
        return l;
    }

    static byte[] decrypt(File f) throws Exception {
        // nanoTime in the name gives each call its own output file.
        File out = new File(RuntimeEnvironment.getApplication().getCacheDir(), "plain-" + System.nanoTime());
        assertTrue(new PictureEncryptionV2(RuntimeEnvironment.getApplication()).decrypt(f.getPath(), out.getPath()));
        return Files.readAllBytes(out.toPath());
    }

    /** Hides pictures through the app's own encryption (as the gallery import does); the grid shows the first one first. */
    List<byte[]> putInCamera(int count) throws Exception {
        List<byte[]> pics = new ArrayList<>();
        PictureEncryptionV2 enc = new PictureEncryptionV2(RuntimeEnvironment.getApplication());
        for (int i = 0; i < count; i++) {
            // Width 40 + 10 * i and green 30 * i differ for each picture (40, 50, 60 wide), so
            // decoded bytes identify it.
            byte[] p = jpeg(40 + 10 * i, 30, Color.rgb(200, 30 * i, 10));
            pics.add(p);
            // The stream overload hides bytes that have no source file.
            assertTrue(enc.encryptPicture(album("Camera"), new java.io.ByteArrayInputStream(p)));
        }
        // The file of each picture is found by decrypting it and matching the bytes. It is then
        // dated 1000000 * (count - index): for count 2, picture 0 gets 2000000 and picture 1 gets
        // 1000000, so the first picture is the newest.
        for (File f : hidden(album("Camera"))) f.setLastModified(1000000L * (count - indexOf(pics, decrypt(f))));
        return pics;
    }

    /**
     * Position of p among the pictures by content, or -1 when it matches none of them, as with a
     * rotated photo.
     */
    static int indexOf(List<byte[]> pics, byte[] p) {
        for (int i = 0; i < pics.size(); i++) if (Arrays.equals(pics.get(i), p)) return i;
        return -1;
    }

    View current(MyViewPager pager) {
        // Pages are tagged with their position, so the current page is found through its index.
        return pager.findViewWithTag(pager.getCurrentItem()).findViewById(R.id.image);
    }

    /**
     * A down and an up at (5,5), 50 ms apart, make one single tap; the wait lets a delayed tap
     * handler run before the test goes on.
     */
    void singleTap(View v) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 5, 5, 0));
        device.run("wait 500");
    }

    @Test
    public void p1HidesPhotosFromTheGalleryIntoTheAlbum() throws Exception {
        File dcim = new File(phone, "DCIM/Camera");
        byte[] a = jpeg(64, 48, Color.RED), b = jpeg(48, 64, Color.BLUE);
        write(new File(dcim, "a.jpg"), a);
        write(new File(dcim, "b.jpg"), b);
        // Opens Camera (cell 0) with the gallery rooted at dcim, then goes to add photos.
        device.run("gallery " + dcim, "tap albumGrid 0", "menu add_photos");
        String screen = device.run("tap galleryGrid 0", "tap galleryGrid 1");
        // The hide button shows the count of selected photos.
        assertTrue(screen, screen.contains("\"Hide (2)\""));

        // Hide, confirm with OK, then Done returns to the album screen.
        screen = device.run("tap hide", "tap OK");
        assertTrue(screen, screen.contains("2 of 2 pictures hidden."));
        screen = device.run("tap Done");
        assertTrue(screen, screen.startsWith("[AlbumContentsActivity] title=\"Camera\""));
        assertTrue(screen, screen.contains("albumGrid MyRecyclerView items=2"));

        List<File> files = hidden(album("Camera"));
        assertEquals(2, files.size());
        List<byte[]> plain = new ArrayList<>();
        for (File f : files) {
            assertTrue(f.getName(), f.getName().endsWith(".pl2"));
            assertTrue(new File(Common.getThumbsPath(album("Camera")), f.getName()).isFile());
            // The stored bytes must not be the plain photo.
            assertFalse(Arrays.equals(Files.readAllBytes(f.toPath()), a));
            plain.add(decrypt(f));
        }
        assertTrue(indexOf(plain, a) >= 0 && indexOf(plain, b) >= 0);
        // Hiding removes the originals from the gallery.
        assertFalse(new File(dcim, "a.jpg").exists());
        assertFalse(new File(dcim, "b.jpg").exists());
    }

    @Test
    public void p2TakesAPhotoWithTheCameraIntoTheAlbum() throws Exception {
        File dcim = new File(phone, "DCIM/Camera");
        dcim.mkdirs();
        File shot = write(new File(phone, "shot.jpg"), jpeg(80, 60, Color.GREEN));
        // With shot given to the camera command, the camera menu item adds one picture to Camera.
        device.run("gallery " + dcim, "tap albumGrid 0", "camera " + shot);
        String screen = device.run("menu camera", "screen");
        assertTrue(screen, screen.contains("albumGrid MyRecyclerView items=1"));

        List<File> files = hidden(album("Camera"));
        assertEquals(1, files.size());
        assertTrue(new File(Common.getThumbsPath(album("Camera")), files.get(0).getName()).isFile());
        byte[] plain = decrypt(files.get(0));
        Bitmap photo = BitmapFactory.decodeByteArray(plain, 0, plain.length);
        // Decoding to 80x60 shows the shot itself was hidden at its full size.
        assertEquals(80, photo.getWidth());
        assertEquals(60, photo.getHeight());
        // the camera's plain copy does not stay in the gallery
        assertEquals(0, dcim.listFiles().length);
    }

    @Test
    public void p3ViewsFullScreenSwipesAndRotates() throws Exception {
        List<byte[]> pics = putInCamera(2);
        // Opens Camera, then its second cell, so the viewer starts on page 1.
        String screen = device.run("tap albumGrid 0", "tap albumGrid 1");
        assertTrue(screen, screen.startsWith("[PhotoViewActivity]"));
        MyViewPager pager = device.activity().findViewById(R.id.pager);
        assertEquals(1, pager.getCurrentItem());
        assertTrue(((android.widget.ImageView) current(pager)).getDrawable() instanceof android.graphics.drawable.BitmapDrawable);

        screen = device.run("swipe pager right"); // back to the first: the rotation below turns that one
        assertTrue(screen, screen.contains("pager MyViewPager page=0"));
        assertTrue(((android.widget.ImageView) current(pager)).getDrawable() instanceof android.graphics.drawable.BitmapDrawable);

        // Rotating rewrites the file of page 0, the 40x30 picture 0. One file then decrypts to
        // bytes unlike any original and decodes as 30x40.
        device.run("menu rotate", "wait 500");
        Bitmap turned = null;
        for (File f : hidden(album("Camera"))) {
            byte[] plain = decrypt(f);
            if (indexOf(pics, plain) < 0) turned = BitmapFactory.decodeByteArray(plain, 0, plain.length);
        }
        assertTrue("the shown photo is rewritten turned", turned != null);
        assertEquals(30, turned.getWidth());
        assertEquals(40, turned.getHeight());

        Activity viewer = device.activity();
        screen = device.run("back");
        assertTrue(screen, screen.startsWith("[AlbumContentsActivity]"));
        // Leaving the viewer sets RESULT_OK, read from the viewer that has finished.
        assertEquals(Activity.RESULT_OK, org.robolectric.Shadows.shadowOf(viewer).getResultCode());
    }

    @Test
    public void p3SlideShowRunsAndStopsOnATap() throws Exception {
        putInCamera(3);
        String screen = device.run("tap albumGrid 0", "menu play", "screen");
        assertTrue(screen, screen.startsWith("[PhotoViewActivity]"));
        MyViewPager pager = device.activity().findViewById(R.id.pager);
        assertEquals(0, pager.getCurrentItem());
        // After 3200 ms the show has moved exactly one page.
        device.run("wait 3200");
        assertEquals(1, pager.getCurrentItem());

        // After the tap, 7000 ms more pass without a page change, so the tap stopped the show.
        singleTap(current(pager));
        device.run("wait 7000");
        assertEquals(1, pager.getCurrentItem());
    }

    @Test
    public void p4MovesSelectedPhotosToAnotherAlbumButNotIntoTheSame() throws Exception {
        putInCamera(2);
        // A long tap selects cell 0. Moving into Camera itself is refused with a toast, and both
        // files stay.
        device.run("tap albumGrid 0", "longtap albumGrid 0", "tap move", "tap Camera", "tap OK");
        assertEquals("The pictures are already in this album.", ShadowToast.getTextOfLatestToast());
        assertEquals(2, hidden(album("Camera")).size());

        // The selection survives the refusal; moving to Family takes one file with its thumbnail.
        String screen = device.run("tap move", "tap Family", "tap OK");
        assertTrue(screen, screen.contains("1 of 1 pictures moved."));
        List<File> moved = hidden(album("Family"));
        assertEquals(1, moved.size());
        assertTrue(new File(Common.getThumbsPath(album("Family")), moved.get(0).getName()).isFile());
        assertEquals(1, hidden(album("Camera")).size());
        screen = device.run("tap Done");
        assertTrue(screen, screen.contains("albumGrid MyRecyclerView items=1"));
    }

    @Test
    public void p5DeletesSelectedPhotos() throws Exception {
        putInCamera(2);
        // Times are 2000000 for picture 0 and 1000000 for picture 1, so the file below 1500000 is
        // picture 1, which the long tap on cell 0 leaves unselected.
        String keep = hidden(album("Camera")).stream().filter(f -> f.lastModified() < 1500000L).findFirst().get().getName();
        device.run("tap albumGrid 0", "longtap albumGrid 0", "tap delete");
        String screen = device.run("tap md_buttonDefaultPositive");
        assertTrue(screen, screen.contains("1 of 1 pictures deleted."));
        List<File> left = hidden(album("Camera"));
        assertEquals(1, left.size());
        assertEquals(keep, left.get(0).getName());
        // The deleted photo's thumbnail goes too.
        assertEquals(1, new File(Common.getThumbsPath(album("Camera"))).list().length);
    }

    @Test
    public void p6UnhidesSelectedPhotosToAPickedFolderAsTheOriginals() throws Exception {
        List<byte[]> pics = putInCamera(2);
        // Out is the folder given to pick, and the message names it "Out".
        File out = new File(phone, "Pictures/Out");
        device.run("pick " + out, "tap albumGrid 0", "longtap albumGrid 0");
        String screen = device.run("tap unhide");
        assertTrue(screen, screen.contains("1 of 1 pictures unhidden to Out"));

        File[] files = out.listFiles();
        assertEquals(1, files.length);
        assertTrue(files[0].getName(), files[0].getName().endsWith(".jpg"));
        // The unhidden file is picture 0, from cell 0, byte for byte the original.
        assertArrayEquals(pics.get(0), Files.readAllBytes(files[0].toPath()));
        assertEquals(1, hidden(album("Camera")).size());
        assertEquals(1, new File(Common.getThumbsPath(album("Camera"))).list().length);
    }

    @Test
    public void p7SelectsOneByOneAndAll() throws Exception {
        putInCamera(3);
        // A long tap on cell 1 starts selection with only that cell marked, and shows the bottom
        // panel.
        String screen = device.run("tap albumGrid 0", "longtap albumGrid 1");
        assertTrue(screen, screen.contains("\"1 selected\"") && screen.contains("#1 [x]") && !screen.contains("#0 [x]"));
        assertTrue(screen, screen.contains("bottomPanel2"));
        screen = device.run("tap albumGrid 2");
        assertTrue(screen, screen.contains("\"2 selected\""));
        // selectAll toggles: the first tap selects all three, the next clears them.
        screen = device.run("tap selectAll");
        assertTrue(screen, screen.contains("\"3 selected\""));
        screen = device.run("tap selectAll");
        assertTrue(screen, screen.contains("\"0 selected\""));
        screen = device.run("tap selectAll", "tap delete", "tap md_buttonDefaultPositive");
        assertTrue(screen, screen.contains("3 of 3 pictures deleted."));
    }

    @Test
    public void aRotatedAlbumStillHidesPhotosFromTheGalleryIntoItself() throws Exception {
        File dcim = new File(phone, "DCIM/Camera");
        write(new File(dcim, "a.jpg"), jpeg(64, 48, Color.RED));
        // Opens Family (cell 1), then recreates the activity as a rotation would before adding
        // photos.
        device.run("gallery " + dcim, "tap albumGrid 1");
        device.activity().recreate();
        String screen = device.run("screen", "menu add_photos", "tap galleryGrid 0", "tap hide", "tap OK");
        assertTrue(screen, screen.contains("1 of 1 pictures hidden."));
        // The photo lands in Family, the album that was open before the recreate.
        assertEquals(1, hidden(album("Family")).size());
    }

    @Test
    public void pickerRestoredAfterTheProcessEndedShowsTheGalleryAgain() throws Exception {
        File dcim = new File(phone, "DCIM/Camera");
        write(new File(dcim, "a.jpg"), jpeg(64, 48, Color.RED));
        device.run("gallery " + dcim);
        // The picker's saved state goes into a Bundle, and a new activity built from it plays the
        // picker restored after its process ended.
        ActivityController<PhotoPickerActivity> picker = Robolectric.buildActivity(PhotoPickerActivity.class).setup();
        device.run("wait 500");
        Bundle saved = new Bundle();
        picker.saveInstanceState(saved);
        Activity restored = Robolectric.buildActivity(PhotoPickerActivity.class).setup(saved).get();
        device.run("wait 500");
        // The restored grid lists the one gallery photo again.
        assertEquals(1, ((GridView) restored.findViewById(R.id.galleryGrid)).getAdapter().getCount());
    }
}
