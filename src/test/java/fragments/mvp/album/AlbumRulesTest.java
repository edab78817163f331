/*
 * Calls two album tasks directly, without the screens: DeleteAlbumCallable and
 * ExportAlbumScopeStorageCallable. Each returns a ProgressInfo with done and total counts. setUp
 * builds a delegator holding a v1 encryption with a fixed key and the v2 encryption. Each album is
 * a folder under .PL in external files, with a .thumbs folder and a database row. Each test then
 * checks what is left on disk and in DbAdapter.
 */
package fragments.mvp.album;

import android.content.Context;
import android.graphics.Color;

import androidx.documentfile.provider.DocumentFile;

import com.obbemex.library.Money;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

import database.DbAdapter;
import device.Device;
import encryption.v2.FileFormatEncryptionDelegator;
import encryption.v2.PictureEncryptionV1;
import encryption.v2.PictureEncryptionV2;
import folders.CFolder;
import fragments.mvp.album.tasks.DeleteAlbumCallable;
import fragments.mvp.album.tasks.ExportAlbumScopeStorageCallable;
import storage.scopedstorage.saf.document.DocumentFileWrapper;
import tasks.ProgressInfo;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/** The rules under A5 and A6: what a delete removes, and how an unhide decrypts what it writes. */
@RunWith(RobolectricTestRunner.class)
public class AlbumRulesTest {

    private Context ctx;
    private File vault;
    private FileFormatEncryptionDelegator delegator;

    @Before
    public void setUp() throws Exception {
        // The delete test expects only the rows created here, so the process state is reset before
        // each test.
        Device.freshProcess();
        ctx = RuntimeEnvironment.getApplication();
        vault = new File(ctx.getExternalFilesDir(null), ".PL");
        // The delegator holds both formats, so the export can decrypt .pl and .pl2 files alike.
        // The v1 key is passed in, not read from preferences.
        delegator = new FileFormatEncryptionDelegator();
        delegator.add(new PictureEncryptionV1(ctx, "MDEyMzQ1Njc4OWFiY2RlZg=="));
        delegator.add(new PictureEncryptionV2(ctx));
    }

    /** A JPEG written to the phone, as the camera leaves it. */
    File photo(String name, int color) throws Exception {
        return Money.write(new File(ctx.getCacheDir(), "camera/" + name), Money.jpeg(40, 30, color));
    }

    /** An album with its folder, thumbnails folder and row, holding the given photos hidden as the import does. */
    CFolder album(String name, File... photos) {
        File dir = new File(vault, name);
        new File(dir, ".thumbs").mkdirs();
        // The row is inserted with id 0, and the id returned by the database goes into the CFolder
        // handed back, so the callable sees the stored id.
        long id = DbAdapter.getSingleInstance().createFolder(new CFolder(0, name, dir.getPath(), false));
        for (File p : photos) assertTrue(delegator.encryptPicture(dir.getPath(), p.getPath()));
        return new CFolder(id, name, dir.getPath(), false);
    }

    @Test
    public void deletingAnAlbumRemovesItsWholeFolderAndRowAndNoOtherAlbum() throws Exception {
        CFolder family = album("Family", photo("a.jpg", Color.RED), photo("b.jpg", Color.GREEN));
        CFolder kids = album("Kids", photo("c.jpg", Color.BLUE));
        // A file that is not a picture: the delete must still remove the whole folder, while
        // counting only the two pictures.
        Files.write(new File(family.getPath(), ".nomedia").toPath(), new byte[1]);

        // Progress and total of 2 count the pictures deleted, not the .nomedia file.
        ProgressInfo result = new DeleteAlbumCallable(family).call();

        assertEquals(2, result.getProgress());
        assertEquals(2, result.getTotal());
        assertFalse(new File(family.getPath()).exists());
        assertTrue(new File(kids.getPath(), "c.jpg.pl2").exists());
        assertEquals(1, DbAdapter.getSingleInstance().getFolderArrays().size());
        assertEquals("Kids", DbAdapter.getSingleInstance().getFolderArrays().get(0).getName());
    }

    @Test
    public void unhidingToAPickedFolderDecryptsOldV1PhotosAndRefusesAFolderItCannotWrite() throws Exception {
        File a = photo("old.jpg", Color.RED);
        byte[] original = Files.readAllBytes(a.toPath());
        File dir = new File(vault, "Old");
        new File(dir, ".thumbs").mkdirs();
        // Sealed with the v1 encryption directly, giving old.jpg.pl, which the export must decrypt
        // through the delegator.
        assertTrue(new PictureEncryptionV1(ctx, "MDEyMzQ1Njc4OWFiY2RlZg==").encryptPicture(dir.getPath(), a.getPath()));
        assertTrue(new File(dir, "old.jpg.pl").exists());

        try {
            // A wrapper around null gives no folder to write into; the call must throw and leave
            // the hidden file in place.
            new ExportAlbumScopeStorageCallable(new DocumentFileWrapper(null), delegator, ctx.getContentResolver(),
                    ctx.getExternalCacheDir(), dir.getPath()).call();
            fail("a folder that cannot be written is refused");
        } catch (Exception expected) {
            assertTrue(new File(dir, "old.jpg.pl").exists());
        }

        File target = new File(ctx.getCacheDir(), "Pictures");
        target.mkdirs();
        // The picked folder is a DocumentFile over a plain directory in the cache.
        DocumentFileWrapper picked = new DocumentFileWrapper(DocumentFile.fromFile(target));
        ProgressInfo result = new ExportAlbumScopeStorageCallable(picked, delegator, ctx.getContentResolver(),
                ctx.getExternalCacheDir(), dir.getPath()).call();

        // One picture exported, byte for byte the original before hiding.
        assertEquals(1, result.getProgress());
        File[] out = target.listFiles();
        assertEquals(1, out.length);
        assertArrayEquals(original, Files.readAllBytes(out[0].toPath()));
        assertFalse(new File(dir, "old.jpg.pl").exists());
        // The external cache passed to the callable must hold no decrypted copy afterwards.
        assertFalse("no plain copy stays behind", new File(ctx.getExternalCacheDir(), "old.jpg").exists());
    }
}
