/*
 * Encrypts selected images into an album, removes each original from storage and the media
 * database after encryption, and reports progress as (done, size). call picks one of two paths:
 * reading each image from its file path, or, under scoped storage, from a stream opened on its
 * content Uri. Both paths return the success count over the full list size, and the scoped path
 * also returns the Uris it encrypted.
 */
package tasks;

import albums.ImageItem;

import android.content.ContentResolver;
import android.net.Uri;
import android.os.SystemClock;

import encryption.v1.PictureEncryption;
import encryption.v2.FileFormatEncryptionDelegator;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class ImportPhotoCallable extends ProgressCallable<ProgressInfo> {

    private final FileFormatEncryptionDelegator picEnc;
    private       List<ImageItem>               imagePaths;
    private       String                        albumPath;
    private       ContentResolver               cResolver;
    private final boolean isScopedStorage;

    public ImportPhotoCallable(FileFormatEncryptionDelegator picEnc,
                               ContentResolver cResolver,
                               List<ImageItem> imagePaths, String albumPath,
                               boolean isScopedStorage) {
        super(null);
        this.imagePaths = imagePaths;
        this.albumPath = albumPath;
        this.picEnc = picEnc;
        this.cResolver = cResolver;
        this.isScopedStorage = isScopedStorage;
    }

    @Override
    public ProgressInfo call() {
        if (isScopedStorage) {
           return importViaScopeStorage();
        } else {
            return importViaFileStorage();
        }
    }

    /**
     * Encrypts each image by its file path. A cancel stops before the next item, so a cancelled
     * run returns fewer successes against the same total.
     */
    protected ProgressInfo importViaFileStorage() {
        int success = 0;
        int index = 0;

        for (ImageItem item : imagePaths) {
            if (isCancelled()) {
                break;
            }

            if (picEnc.encryptPicture(albumPath, item.getPath())) {
                try {
                    // A failed delete is logged and does not undo the success count.
                    PictureEncryption.removeFileFromStorageAndDatabase(cResolver, item.get_id());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                success++;
            }
            SystemClock.sleep(5000);
            index++;
            publishProgress(index, imagePaths.size());
        }
        return ProgressInfo.get(success, imagePaths.size());
    }

    protected ProgressInfo importViaScopeStorage() {
        int success = 0;
        int index = 0;

        // Collects only the Uris whose encryption returned true, so the list handed back holds
        // exactly the encrypted originals.
        ArrayList<Uri> encryptedUris = new ArrayList<>();
        for (ImageItem imageItem : imagePaths) {
            if (isCancelled()) {
                break;
            }

            // try-with-resources closes the stream on every outcome. A missing or unreadable Uri
            // is logged and counted as a failure, and progress still advances.
            try (InputStream inputStream = cResolver.openInputStream(imageItem.getUri())) {
                if (picEnc.encryptPicture(albumPath, inputStream)) {
                    try {
                        PictureEncryption.removeFileFromStorageAndDatabase(cResolver, imageItem.get_id());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    success++;
                    encryptedUris.add(imageItem.getUri());
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }

            index++;
            publishProgress(index, imagePaths.size());
        }
        // Example: 5 items with one unreadable give success 4, total 5 and four Uris.
        ProgressInfo progressInfo = ProgressInfo.get(success, imagePaths.size());
        progressInfo.setExtraUri(encryptedUris);
        return progressInfo;
    }
}
