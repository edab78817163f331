/*
 * Exports an album's decrypted images into a document tree reached through the Storage Access
 * Framework instead of a plain path. call first checks write access on the root folder. For each
 * encrypted image it then calls the delegator with the content resolver, the root folder and
 * tmpFolder, counting successes and publishing progress. The result carries the root folder's name
 * with TYPE_SS, which lets the caller tell it apart from ExportAlbumCallable's full-path result.
 */
package fragments.mvp.album.tasks;

import albums.ImageItem;

import android.content.ContentResolver;
import android.os.Build;

import androidx.annotation.RequiresApi;

import com.obbemex.photoLocker.mvp.albums.repository.AlbumsRepository;

import database.DbAdapter;

import encryption.v2.FileFormatEncryptionDelegator;

import fragments.mvp.album.AlbumUtils;

import java.io.File;
import java.util.ArrayList;

import storage.scopedstorage.saf.document.DocumentFileWrapper;

import tasks.ProgressCallable;
import tasks.ProgressInfo;

public class ExportAlbumScopeStorageCallable extends ProgressCallable<ProgressInfo> {

    private FileFormatEncryptionDelegator picEnc;
    private final AlbumsRepository repository;
    private File tmpFolder;
    private DocumentFileWrapper rootFolder;
    private ContentResolver resolver;
    private final String sourceAlbumPath;

    public ExportAlbumScopeStorageCallable(DocumentFileWrapper rootFolder,
                                           FileFormatEncryptionDelegator picEnc,
                                           ContentResolver resolver,
                                           File tmpFolder,
                                           String sourceAlbumPath) {
        super(null);

        this.tmpFolder = tmpFolder;
        this.picEnc = picEnc;
        this.resolver = resolver;
        this.rootFolder = rootFolder;
        this.sourceAlbumPath = sourceAlbumPath;
        this.repository = new AlbumsRepository(DbAdapter.getSingleInstance());
    }

    /**
     * Lint treats this method as needing API 24 or later, so callers must check the version before
     * running it.
     */
    @RequiresApi(api = Build.VERSION_CODES.N)
    @Override
    public ProgressInfo call() throws Exception {
        int passed = 0;

        // Fails before any file is listed, so a tree without write permission ends in an exception
        // rather than a 0-of-N result.
        if (!rootFolder.canWrite()) {
            throw new Exception("Root Folder doesn't have permission");
        }

        File[] files = repository.getEncryptedImageFiles(sourceAlbumPath);
        ArrayList<ImageItem> imageItems = AlbumUtils.convertFilesToImageItemsWithThumbs(sourceAlbumPath, files);

        int total = imageItems.size();
        int count = 0;

        for (ImageItem item : imageItems) {
            // Only successful decrypts count; 4 images with 1 failure give 3 of 4.
            if (picEnc.decryptPicture(resolver, rootFolder, tmpFolder, item.getPath())) {
                passed++;
            }
            publishProgress(count, total);
            count++;
        }

        ProgressInfo info = ProgressInfo.get(passed, total);
        // The extra holds the tree's display name, not a filesystem path; TYPE_SS tells readers to
        // treat it that way.
        info.setExtra(ExportAlbumCallable.EXTRA_ALBUM_PATH, rootFolder.getName());
        info.setExtra(ExportAlbumCallable.EXTRA_STORAGE_TYPE, ExportAlbumCallable.TYPE_SS);
        return info;
    }

}
