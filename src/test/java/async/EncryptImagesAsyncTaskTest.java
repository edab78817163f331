/*
 * One Robolectric test runs the share import task on two items. The first has a content URI with a
 * registered stream; the second has no URI. The test checks the callback's counts, the single
 * encrypted file in the album, and the single delete of an original through the content resolver.
 */
package async;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.net.Uri;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowContentResolver;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import albums.ImageItem;
import encryption.v2.FileFormatEncryptionDelegator;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** C1: the share import counts only the pictures it encrypted and removes only their originals. */
@RunWith(RobolectricTestRunner.class)
public class EncryptImagesAsyncTaskTest {

    @Test
    public void aPictureThatCannotBeReadIsNotCountedAndItsOriginalStays() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ContentResolver cr = activity.getContentResolver();
        Uri shared = Uri.parse("content://media/external/images/media/7");
        byte[] picture = com.obbemex.library.Money.jpeg(64, 48, 0xffff0000);
        // Only this URI gets a stream, so only the first item can be read.
        shadowOf(cr).registerInputStream(shared, new ByteArrayInputStream(picture));
        ArrayList<ImageItem> items = new ArrayList<>(Arrays.asList(
                new ImageItem("7", "/sdcard/DCIM/a.jpg", shared),
                new ImageItem("8", "/sdcard/DCIM/gone.jpg", null)));
        File album = new File(activity.getFilesDir(), "Album");
        // The same delegator encrypts in the task and decrypts in the assertions, so the hidden
        // file must decrypt back to exactly these JPEG bytes.
        FileFormatEncryptionDelegator enc = FileFormatEncryptionDelegator.getFileFormatEncryptionDelegator(activity, "MDEyMzQ1Njc4OWFiY2RlZg==");
        // -1 in both slots shows that the callback never ran; a run overwrites both.
        final int[] result = {-1, -1};

        EncryptImagesAsyncTask task = new EncryptImagesAsyncTask(cr, enc, items.size(), items, album.getPath(), (total, path, success) -> {
            result[0] = total;
            result[1] = success;
        });
        task.setProgressDialog(new ProgressDialog(activity));
        // Runnable::run does the background work on the test thread, and idling the main looper
        // then delivers the result callback.
        task.executeOnExecutor(Runnable::run);
        shadowOf(Looper.getMainLooper()).idle();

        // total is the 2 items handed in; success counts only the 1 that was encrypted.
        assertArrayEquals(new int[]{2, 1}, result);
        File[] hidden = album.listFiles(File::isFile);
        assertEquals(1, hidden.length);
        assertArrayEquals(picture, enc.getDecryptedBitmapBytes(hidden[0].getPath()));
        List<ShadowContentResolver.DeleteStatement> removed = shadowOf(cr).getDeleteStatements();
        assertEquals(1, removed.size());
        // The single delete selects id 7, so the second item's original is left alone.
        assertArrayEquals(new String[]{"7"}, removed.get(0).getSelectionArgs());
    }
}
