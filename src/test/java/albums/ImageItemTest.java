/*
 * Robolectric tests of how ImageItem moves and parcels, using real files in a temporary folder.
 * The helpers write a photo into an album and, optionally, a thumbnail into the album's thumbs
 * folder from Common.getThumbsPath. The tests then move photos between albums and check the names,
 * the contents and what stays behind, and they round-trip an item through a Parcel.
 */
package albums;

import com.obbemex.photoLocker.Common;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import android.os.Parcel;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** P4's rule: a photo moved into an album where its name is taken gets the next free "r<n>_" name, thumbnail alike. */
@RunWith(RobolectricTestRunner.class)
public class ImageItemTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    static File file(File dir, String name, String content) throws Exception {
        // mkdirs comes first so that a thumbs folder which does not exist yet can take its file.
        dir.mkdirs();
        File f = new File(dir, name);
        Files.write(f.toPath(), content.getBytes(StandardCharsets.UTF_8));
        return f;
    }

    static String read(File f) throws Exception {
        return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
    }

    ImageItem photo(File album, String name, String content, boolean withThumb) throws Exception {
        ImageItem item = new ImageItem("0", file(album, name, content).getPath(), null);
        File thumbs = new File(Common.getThumbsPath(album.getPath()));
        if (withThumb) file(thumbs, name, "thumb of " + content);
        // The thumb path is set even when no thumbnail was written, so a move can meet a thumb
        // path that points to nothing.
        item.setThumbPath(new File(thumbs, name).getPath());
        return item;
    }

    @Test
    public void aMovedPhotoWhoseNameIsTakenGetsTheNextFreeNameWithItsThumbnail() throws Exception {
        File from1 = tmp.newFolder("one"), from2 = tmp.newFolder("two"), to = tmp.newFolder("to");
        // The target already holds x.pl2, so both moved photos collide: the first becomes
        // r0_x.pl2, and the second finds r0 taken and becomes r1_x.pl2.
        photo(to, "x.pl2", "already there", true);

        assertTrue(photo(from1, "x.pl2", "first", true).moveFileTo(to.getPath()));
        assertTrue(photo(from2, "x.pl2", "second", true).moveFileTo(to.getPath()));

        assertEquals("already there", read(new File(to, "x.pl2")));
        assertEquals("first", read(new File(to, "r0_x.pl2")));
        // Each thumbnail lands in the target's .thumbs folder under the same new name as its
        // photo.
        assertEquals("thumb of first", read(new File(to, ".thumbs/r0_x.pl2")));
        assertEquals("second", read(new File(to, "r1_x.pl2")));
        assertEquals("thumb of second", read(new File(to, ".thumbs/r1_x.pl2")));
        // The source photo and its thumbnail are gone, which makes this a move and not a copy.
        assertFalse(new File(from1, "x.pl2").exists());
        assertFalse(new File(from1, ".thumbs/x.pl2").exists());
    }

    @Test
    public void aPhotoWithoutThumbnailStillMovesButOneThatCannotMoveFails() throws Exception {
        File from = tmp.newFolder("from"), to = tmp.newFolder("to");
        assertTrue(photo(from, "y.pl2", "no thumb", false).moveFileTo(to.getPath()));
        assertEquals("no thumb", read(new File(to, "y.pl2")));

        ImageItem gone = photo(from, "z.pl2", "z", true);
        // Deleting the photo leaves only its thumbnail behind, and the move must then report
        // false.
        new File(gone.getPath()).delete();
        assertFalse(gone.moveFileTo(to.getPath()));
    }

    @Test
    public void aPhotoOfTheVaultWithoutUriIsParcelled() throws Exception {
        Parcel parcel = Parcel.obtain();
        photo(tmp.newFolder("album"), "p.pl2", "p", false).writeToParcel(parcel, 0);
        // Reading starts again at position 0, where the writing began.
        parcel.setDataPosition(0);
        ImageItem back = ImageItem.CREATOR.createFromParcel(parcel);
        assertTrue(back.getPath().endsWith("p.pl2"));
        // A vault photo built with a null uri must come back with a null uri.
        assertNull(back.getUri());
    }
}
