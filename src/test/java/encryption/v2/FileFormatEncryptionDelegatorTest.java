/*
 * Round-trips pictures in every FileType through the delegator the app builds, with the key
 * derived from an encrypted account placed in preferences. For each format and for two picture
 * sizes, it hides a JPEG into an album. It checks that the source is gone, a thumbnail exists and
 * the head of the file differs from the plain bytes. It then reads the bytes back in memory, and
 * finally unhides to another folder, which removes the sealed file.
 */
package encryption.v2;

import android.app.Application;
import android.graphics.Bitmap;
import android.preference.PreferenceManager;

import com.obbemex.photoLocker.Common;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Random;

import encryption.v1.KeyEncryption;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The vault's two file formats, .pl2 (XOR) and the older .pl (AES), through the delegator the app builds. */
@RunWith(RobolectricTestRunner.class)
public class FileFormatEncryptionDelegatorTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Clears the static key after each test, so a later test derives its own.
     */
    @org.junit.After
    public void keyOfThisProcess() {
        Common.SECRET_KEY = null;
    }

    /**
     * Fills a square bitmap with random colors from a fixed seed, so one side always gives the
     * same JPEG bytes. Random pixels compress poorly, which keeps the 64-pixel picture large.
     */
    static byte[] picture(int side, long seed) {
        Bitmap b = Bitmap.createBitmap(side, side, Bitmap.Config.ARGB_8888);
        Random r = new Random(seed);
        for (int x = 0; x < side; x++) for (int y = 0; y < side; y++) b.setPixel(x, y, 0xff000000 | r.nextInt(0xffffff));
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        b.compress(Bitmap.CompressFormat.JPEG, 90, os);
        return os.toByteArray();
    }

    @Test
    public void aPictureHiddenInAnAlbumInEitherFormatComesBackByteForByteSmallOnesToo() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Common.SECRET_KEY = null;
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString("SECRET_KEY", new KeyEncryption().encryptString("me@example.com")).commit();
        FileFormatEncryptionDelegator delegator = FileFormatEncryptionDelegator.getFileFormatEncryptionDelegator(app);
        // newFolder("Camera", ".thumbs") creates both levels; the parent of .thumbs is the album.
        File album = tmp.newFolder("Camera", ".thumbs").getParentFile(), out = tmp.newFolder("out");

        for (FileType format : FileType.values()) {
            for (int side : new int[]{4, 64}) {
                byte[] plain = picture(side, side);
                // Side 4 gives a file under 2048 bytes and side 64 one over it, so both the wholly
                // and the partly scrambled .pl2 cases are covered.
                assertTrue(side == 4 ? plain.length < 2048 : plain.length > 2048);
                String name = format + "_" + side + ".jpg";
                File source = tmp.newFile(name);
                Files.write(source.toPath(), plain);

                // PL2 goes through the delegator's own encryptPicture, and PL is asked for
                // explicitly through getEncryption(FileType.PL).
                boolean hidden = format == FileType.PL2 ? delegator.encryptPicture(album.getPath(), source.getPath())
                        : delegator.getEncryption(FileType.PL).encryptPicture(album.getPath(), source.getPath());
                assertTrue(hidden);
                File sealed = new File(album, name + format.extWithDot());
                byte[] stored = Files.readAllBytes(sealed.toPath());
                assertFalse(source.exists());
                assertTrue(new File(album, ".thumbs/" + sealed.getName()).isFile());
                // Compares at most the first 2048 bytes, so the whole of the small picture is
                // checked.
                assertFalse(name, Arrays.equals(Arrays.copyOf(plain, Math.min(plain.length, 2048)), Arrays.copyOf(stored, Math.min(plain.length, 2048))));
                // Reading the bytes in memory leaves the sealed file in place, since
                // decryptPicture below still needs it.
                assertArrayEquals(name, plain, delegator.getDecryptedBitmapBytes(sealed.getPath()));

                assertTrue(delegator.decryptPicture(out.getPath(), sealed.getPath()));
                assertArrayEquals(name, plain, Files.readAllBytes(new File(out, name).toPath()));
                // Unhiding removes the sealed file from the album.
                assertFalse(sealed.exists());
            }
        }
    }
}
