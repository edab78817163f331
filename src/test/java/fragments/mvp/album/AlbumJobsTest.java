/*
 * Drives the album list end to end through the Device helper, whose run takes text commands such
 * as tap, type, menu and pick and returns a text dump of the screen that the tests search. Each
 * test starts after Money.firstRun, which leaves three albums: Camera, Family and Private. Photos
 * are put in place by the real encryption delegator before the screen is used. Assertions cover
 * the screen dump, the vault on disk and the DbAdapter rows, so a change in any of these can break
 * them.
 */
package fragments.mvp.album;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.obbemex.library.Money;
import com.obbemex.photoLocker.AlbumContentsActivity;
import com.obbemex.photoLocker.Common;
import com.obbemex.photoLocker.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import database.DbAdapter;
import device.Device;
import encryption.v2.FileFormatEncryptionDelegator;
import folders.CFolder;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** A1-A6: the album list, driven from the app's start as a user runs it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AlbumJobsTest {

    private Device device;
    private String root;

    @Before
    public void setUp() throws Exception {
        device = Device.open();
        Money.firstRun(device);
        // Vault root of the running activity; each album is the folder root/<name>.
        root = Common.getRootPath(device.activity());
    }

    @After
    public void tearDown() {
        device.close();
    }

    /** A photo hidden in the album as the import does (file and thumbnail); answers the original image. */
    byte[] hide(String album, String name, int color) throws Exception {
        // The JPEG is written under cache/camera and then sealed into root/album, which moves it
        // out of camera and adds a thumbnail.
        byte[] jpeg = Money.jpeg(64, 48, color);
        File f = Money.write(new File(device.activity().getCacheDir(), "camera/" + name), jpeg);
        assertTrue(FileFormatEncryptionDelegator.getFileFormatEncryptionDelegator(device.activity()).encryptPicture(root + "/" + album, f.getPath()));
        return jpeg;
    }

    /**
     * Scans a fresh read of the database rows by name; returns null when none matches, which the
     * delete test relies on.
     */
    static CFolder row(String name) {
        for (CFolder f : DbAdapter.getSingleInstance().getFolderArrays()) if (f.getName().equals(name)) return f;
        return null;
    }

    /** The image a cell of the album grid shows. */
    Bitmap cellImage(int position) {
        // findViewHolderForAdapterPosition gives null for a cell that is not laid out, so the
        // position must be on screen. The drawable is cast to BitmapDrawable, so the cell must
        // hold a bitmap.
        RecyclerView grid = device.activity().findViewById(R.id.albumGrid);
        ImageView iv = grid.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.r2);
        return ((BitmapDrawable) iv.getDrawable()).getBitmap();
    }

    @Test
    public void a1ListsTheAlbumsWithTheirCountAndNewestThumbnailDecrypted() throws Exception {
        hide("Family", "old.jpg", Color.RED);
        hide("Family", "new.jpg", Color.BLUE);
        // Ages old's thumbnail by a minute, so new.jpg's thumbnail is the newest and the Family
        // cell must show blue.
        new File(root + "/Family/.thumbs/old.jpg.pl2").setLastModified(System.currentTimeMillis() - 60000);
        // The dump lists each cell as #index "name" "count".
        String screen = device.run("home 100");

        assertTrue(screen, screen.contains("#0 \"Camera\" \"0\"") && screen.contains("#1 \"Family\" \"2\"") && screen.contains("#2 \"Private\" \"0\""));
        Bitmap family = cellImage(1);
        int px = family.getPixel(family.getWidth() / 2, family.getHeight() / 2);
        // A blue center with little red means the decrypted thumbnail of new.jpg is shown.
        assertTrue(Integer.toHexString(px), Color.blue(px) > 200 && Color.red(px) < 50);
        Bitmap camera = cellImage(0);
        assertEquals(Color.red(camera.getPixel(camera.getWidth() / 2, camera.getHeight() / 2)),
                Color.blue(camera.getPixel(camera.getWidth() / 2, camera.getHeight() / 2))); // the grey empty-album icon
    }

    @Test
    public void a1TheDrawerAndTheMenuOpenTheirScreens() {
        device.run("menu help");
        assertTrue(device.run("screen"), device.run("screen").contains("md_title AppCompatTextView \"Help\""));
        String screen = device.run("back", "menu setting"); // handled: the device answers with the new screen
        assertTrue(screen, screen.startsWith("[SettingsActivity]"));
        device.run("back", "menu upgrade");
        assertTrue(device.run("screen"), device.run("screen").contains("Premium"));
        device.run("back");
        Money.openDrawer(device); // a drawer item closes the drawer
        // By the asserted screens, drawer item 1 opens settings and item 2 opens help.
        device.run("tap design_navigation_view 1");
        assertEquals("SettingsActivity", device.activity().getClass().getSimpleName());
        device.run("back");
        Money.openDrawer(device);
        screen = device.run("tap design_navigation_view 2");
        assertTrue(screen, screen.contains("md_title AppCompatTextView \"Help\""));
        device.run("back");
        Money.openDrawer(device);
        screen = device.run("tap promo_panel");
        assertTrue(screen, screen.contains("Premium"));
    }

    @Test
    public void a2CreatesAnAlbumAndRefusesAnEmptyName() {
        // Saving with the name field untouched is refused with a toast, and no row is added to the
        // three starting albums.
        device.run("tap fab_add", "tap Save");
        assertEquals("Please enter an album name.", ShadowToast.getTextOfLatestToast());
        assertEquals(3, DbAdapter.getSingleInstance().getFolderArrays().size());

        // The new album becomes cell #3 with count 0, and gets root/Trip with a .thumbs folder and
        // a row with that path.
        String screen = device.run("tap fab_add", "type etFolderName Trip", "tap Save");

        assertTrue(screen, screen.contains("#3 \"Trip\" \"0\""));
        assertTrue(new File(root + "/Trip/.thumbs").isDirectory());
        assertEquals(root + "/Trip", row("Trip").getPath());
    }

    @Test
    public void a3OpensAnAlbumOnItsPhotos() throws Exception {
        hide("Family", "a.jpg", Color.RED);
        hide("Family", "b.jpg", Color.GREEN);

        String screen = device.run("tap albumGrid 1");

        assertTrue(device.activity() instanceof AlbumContentsActivity);
        assertTrue(((AlbumContentsActivity) device.activity()).getSupportFragmentManager().getFragments().stream()
                .anyMatch(f -> f instanceof fragments.mvp.photo.PhotoFragment));
        assertTrue(screen, screen.startsWith("[AlbumContentsActivity] title=\"Family\""));
        assertTrue(screen, screen.contains("albumGrid MyRecyclerView items=2"));
    }

    @Test
    public void a4RenamesAnAlbumButNotToANameThatExists() throws Exception {
        byte[] photo = hide("Family", "a.jpg", Color.RED);
        // The row id is kept to prove that the rename updates the row instead of replacing it.
        long id = row("Family").getId();

        // button_popup 1 is Family's cell menu; renaming Family to the existing Camera is refused,
        // and nothing moves.
        device.run("tap button_popup 1", "tap \"Rename album\"", "type etFolderName Camera", "tap Save");
        assertEquals("An album with this name already exists.", ShadowToast.getTextOfLatestToast());
        assertTrue(new File(root + "/Family/a.jpg.pl2").exists());
        assertEquals(3, DbAdapter.getSingleInstance().getFolderArrays().size());

        String screen = device.run("tap button_popup 1", "tap \"Rename album\"", "type etFolderName Kids", "tap Save");

        assertTrue(screen, screen.contains("\"Kids\" \"1\"") && !screen.contains("Family"));
        assertFalse(new File(root + "/Family").exists());
        // The moved file still has the JPEG's length, since .pl2 keeps the plain size.
        assertEquals(photo.length, new File(root + "/Kids/a.jpg.pl2").length());
        assertTrue(new File(root + "/Kids/.thumbs/a.jpg.pl2").exists());
        assertEquals(id, row("Kids").getId());
        assertEquals(root + "/Kids", row("Kids").getPath());
    }

    @Test
    public void a4KeepsTheTypedNameWhenTheScreenTurns() {
        device.run("tap button_popup 1", "tap \"Rename album\"", "type etFolderName Kids");
        // recreate rebuilds the activity as a rotation does; the open dialog and the typed text
        // must survive it.
        device.activity().recreate();
        String screen = device.run("wait 100");
        assertTrue(screen, screen.contains("\"Kids\"") && screen.contains("\"Rename album\""));
    }

    @Test
    public void a5DeletesANonEmptyAlbumWithItsFilesAndRow() throws Exception {
        hide("Family", "a.jpg", Color.RED);
        hide("Family", "b.jpg", Color.GREEN);

        // Delete asks for confirmation; md_buttonDefaultPositive confirms.
        device.run("tap button_popup 1", "tap Delete");
        String screen = device.run("tap md_buttonDefaultPositive");

        assertTrue(screen, screen.contains("2 of 2 pictures deleted."));
        assertFalse(new File(root + "/Family").exists());
        assertNull(row("Family"));
        screen = device.run("tap Done");
        // After Done, only Camera and Private remain in the list.
        assertTrue(screen, screen.contains("items=2") && !screen.contains("Family"));
    }

    @Test
    public void a6UnhidesAWholeAlbumToAPickedFolderWithUniqueNames() throws Exception {
        byte[] a = hide("Family", "IMG.jpg", Color.RED);
        byte[] b = hide("Family", "b.jpg", Color.GREEN);
        byte[] c = hide("Private", "IMG.jpg", Color.BLUE);
        File out = new File(device.activity().getCacheDir(), "Pictures/out");

        // pick gives out as the chosen folder, which the message names "out". Family (popup 1) is
        // unhidden first, then Private (popup 2).
        device.run("pick " + out, "tap button_popup 1", "tap Unhide");
        String screen = device.run("wait 100");
        assertTrue(screen, screen.contains("2 of 2 pictures unhidden to out"));
        device.run("tap Done", "tap button_popup 2", "tap Unhide");

        assertArrayEquals(a, Files.readAllBytes(new File(out, "IMG.jpg").toPath()));
        assertArrayEquals(b, Files.readAllBytes(new File(out, "b.jpg").toPath()));
        // Private's IMG.jpg meets Family's, already there, and is written as "IMG (1).jpg".
        assertArrayEquals(c, Files.readAllBytes(new File(out, "IMG (1).jpg").toPath()));
        for (String album : new String[]{"Family", "Private"}) {
            assertEquals(album, 0, new File(root + "/" + album).list((d, n) -> n.endsWith(".pl2")).length);
            assertEquals(album, 0, new File(root + "/" + album + "/.thumbs").list().length);
            // Unhiding empties an album of sealed files and thumbnails but keeps its row.
            assertNotNull(row(album));
        }
        // Decrypted data may pass through the external cache on the way out, and none of it may
        // stay there.
        assertFalse("no plain copy stays behind", new File(device.activity().getExternalCacheDir(), "IMG.jpg").exists());
    }
}
