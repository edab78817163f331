/*
 * Decrypts each listed photo into a document folder through a content resolver, staging data in a
 * temporary folder. It returns the success count, tagged with the folder's name and the
 * scoped-storage type. The folder's write permission is checked once, before any photo is
 * processed.
 */
package fragments.mvp.photo.tasks;

import albums.ImageItem;

import android.content.ContentResolver;
import android.os.Build;

import androidx.annotation.RequiresApi;

import encryption.v2.FileFormatEncryptionDelegator;

import java.io.File;
import java.util.List;

import storage.scopedstorage.saf.document.DocumentFileWrapper;

import tasks.ProgressCallable;
import tasks.ProgressInfo;

public class ExportPhotosScopeStorageCallable extends ProgressCallable<ProgressInfo> {
    private FileFormatEncryptionDelegator picEnc;
    private File tmpFolder;
    private ContentResolver resolver;
    private DocumentFileWrapper destFolder;
    private final List<ImageItem> imageItems;

    public ExportPhotosScopeStorageCallable(DocumentFileWrapper destFolder, FileFormatEncryptionDelegator picEnc, ContentResolver resolver, File tmpFolder, List<ImageItem> imageItems) {
        super(null);
        this.tmpFolder = tmpFolder;
        this.picEnc = picEnc;
        this.resolver = resolver;
        this.destFolder = destFolder;
        this.imageItems = imageItems;
    }

    @RequiresApi(api= Build.VERSION_CODES.N)
    @Override
    public ProgressInfo call() throws Exception {
        // A missing permission aborts the whole export before any photo is touched, so the caller
        // gets an exception instead of a zero count.
        if(!destFolder.canWrite())
            throw new Exception("Root Folder doesn't have permission");
        int len = imageItems.size();
        int counter = 0;
        int progress = 0;
        // As in the file-path export, progress is reported before it is incremented, and the
        // counter grows only when decryptPicture returns true.
        for (ImageItem imageItem: imageItems){
            if (picEnc.decryptPicture(resolver, destFolder, tmpFolder, imageItem.getPath()))
                counter++;
            publishProgress(progress, len);
            progress++;

        }

        ProgressInfo progInfo = ProgressInfo.get(counter, len);
        // The album-path key holds the folder's name, not a full path, and TYPE_SS tells a reader
        // which kind of value it is.
        progInfo.setExtra(ExportPhotosCallable.EXTRA_ALBUM_PATH, destFolder.getName());
        progInfo.setExtra(ExportPhotosCallable.EXTRA_STORAGE_TYPE, ExportPhotosCallable.TYPE_SS);
        return progInfo;
    }
}
