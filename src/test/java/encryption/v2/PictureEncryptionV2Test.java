/*
 * Pins the .pl2 format of PictureEncryptionV2: which byte positions get scrambled, refusal to
 * overwrite an output, and the names picked when a name is already taken. Encrypting into an album
 * moves the source in and leaves a thumbnail of the same name under .thumbs. A successful decrypt
 * out of the album removes both. A failed one leaves both in place.
 */
package encryption.v2;

import android.graphics.Color;

import com.obbemex.library.Money;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import static com.obbemex.library.Money.write;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The .pl2 format under P1/P6: what is scrambled, and the name an unhidden photo gets when its name is taken. */
@RunWith(RobolectricTestRunner.class)
public class PictureEncryptionV2Test {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * One-color 48x32 JPEG, so photos of different colors differ in content.
     */
    static byte[] jpeg(int color) {
        return Money.jpeg(48, 32, color);
    }

    @Test
    public void onlyTheFirst2048BytesAreScrambledAndSmallerFilesWhollyAndEveryoneComesBack() throws Exception {
        PictureEncryptionV2 enc = new PictureEncryptionV2(RuntimeEnvironment.getApplication());
        // Sizes cover an empty file and files under, exactly at, and over the 2048-byte boundary.
        for (int size : new int[]{0, 100, 2048, 3000}) {
            byte[] plain = new byte[size];
            for (int i = 0; i < size; i++) plain[i] = (byte) (i * 7);
            File in = write(new File(tmp.getRoot(), size + ".jpg"), plain);
            File sealed = new File(tmp.getRoot(), size + ".pl2"), back = new File(tmp.getRoot(), size + ".back");

            assertTrue(enc.encrypt(in.getPath(), sealed.getPath()));
            byte[] s = Files.readAllBytes(sealed.toPath());
            // The sealed file keeps the plain length, so the format adds no header or trailer.
            assertEquals(size, s.length);
            for (int i = 0; i < size; i++) {
                // Each byte before 2048 must differ and each from 2048 on must match, e.g. for
                // size 3000 bytes 0 to 2047 change and 2048 to 2999 are copied.
                assertEquals("size " + size + " byte " + i, i >= 2048, s[i] == plain[i]);
            }
            assertTrue(enc.decrypt(sealed.getPath(), back.getPath()));
            assertArrayEquals(plain, Files.readAllBytes(back.toPath()));
            // an existing output is never overwritten
            assertFalse(enc.encrypt(in.getPath(), sealed.getPath()));
        }
    }

    @Test
    public void photosHiddenAndUnhiddenWhereTheirNameIsTakenGetNewNamesAndNothingIsLost() throws Exception {
        PictureEncryptionV2 enc = new PictureEncryptionV2(RuntimeEnvironment.getApplication());
        File album = tmp.newFolder("album", ".thumbs").getParentFile(), out = tmp.newFolder("out");
        byte[] red = jpeg(Color.RED), blue = jpeg(Color.BLUE), old = jpeg(Color.GREEN);
        // Two different photos, both named IMG.jpg, come from different folders; the second one
        // hidden is stored as r0_IMG.jpg.pl2.
        assertTrue(enc.encryptPicture(album.getPath(), write(new File(tmp.getRoot(), "a/IMG.jpg"), red).getPath()));
        assertTrue(enc.encryptPicture(album.getPath(), write(new File(tmp.getRoot(), "b/IMG.jpg"), blue).getPath()));
        String[] hidden = album.list((d, n) -> n.endsWith(".pl2"));
        Arrays.sort(hidden);
        assertArrayEquals(new String[]{"IMG.jpg.pl2", "r0_IMG.jpg.pl2"}, hidden);
        assertTrue(new File(album, ".thumbs/r0_IMG.jpg.pl2").isFile());
        assertFalse(new File(tmp.getRoot(), "a/IMG.jpg").exists());

        // A plain IMG.jpg already sits in the output, so the first unhide has to choose another
        // name.
        write(new File(out, "IMG.jpg"), old);
        assertTrue(enc.decryptPicture(out.getPath(), new File(album, "IMG.jpg.pl2").getPath()));
        assertTrue(enc.decryptPicture(out.getPath(), new File(album, "r0_IMG.jpg.pl2").getPath()));

        String[] names = out.list();
        Arrays.sort(names);
        // The red photo comes out as r0IMG.jpg (prefix without an underscore) beside the existing
        // IMG.jpg. The blue one keeps its free hidden name r0_IMG.jpg. The existing file is left
        // untouched.
        assertArrayEquals(new String[]{"IMG.jpg", "r0IMG.jpg", "r0_IMG.jpg"}, names);
        assertArrayEquals(old, Files.readAllBytes(new File(out, "IMG.jpg").toPath()));
        assertArrayEquals(red, Files.readAllBytes(new File(out, "r0IMG.jpg").toPath()));
        assertArrayEquals(blue, Files.readAllBytes(new File(out, "r0_IMG.jpg").toPath()));
        assertEquals(0, album.list((d, n) -> n.endsWith(".pl2")).length);
        assertEquals(0, new File(album, ".thumbs").list().length);
    }

    @Test
    public void aPhotoThatCannotBeWrittenOutStaysHidden() throws Exception {
        PictureEncryptionV2 enc = new PictureEncryptionV2(RuntimeEnvironment.getApplication());
        File album = tmp.newFolder("album", ".thumbs").getParentFile(), out = tmp.newFolder("out");
        assertTrue(enc.encryptPicture(album.getPath(), write(new File(tmp.getRoot(), "IMG.jpg"), jpeg(Color.RED)).getPath()));
        // A one-byte file already at out/IMG.jpg.pl2 makes this decrypt return false.
        write(new File(out, "IMG.jpg.pl2"), new byte[]{1});

        // After the failure, the hidden file and its thumbnail must both still be there.
        assertFalse(enc.decryptPicture(out.getPath(), new File(album, "IMG.jpg.pl2").getPath()));
        assertTrue(new File(album, "IMG.jpg.pl2").isFile());
        assertTrue(new File(album, ".thumbs/IMG.jpg.pl2").isFile());
    }
}
