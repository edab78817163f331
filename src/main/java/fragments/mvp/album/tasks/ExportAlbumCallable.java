/*
 * Decrypts every image of an album into a directory given as a plain filesystem path, publishing
 * progress per item. call lists the encrypted files through the repository and pairs them with
 * thumbnails. It asks the delegator to decrypt each one into exportAlbumPath. The returned info
 * carries the success count, the total, and extras naming the output location and marking it as a
 * full path.
 */
package fragments.mvp.album.tasks;

import albums.ImageItem;

import com.obbemex.photoLocker.mvp.albums.repository.AlbumsRepository;

import database.DbAdapter;

import encryption.v2.FileFormatEncryptionDelegator;

import fragments.mvp.album.AlbumUtils;

import java.io.File;
import java.util.ArrayList;

import tasks.ProgressCallable;
import tasks.ProgressInfo;

public class ExportAlbumCallable extends ProgressCallable<ProgressInfo> {

    /**
     * These keys and values are shared with ExportAlbumScopeStorageCallable, so a caller reads
     * either task's result the same way: TYPE_FULL_PATH marks a filesystem path and TYPE_SS a
     * document-tree name.
     */
    public static String EXTRA_ALBUM_PATH = "EXTRA_PATH";
    public static String EXTRA_STORAGE_TYPE = "EXTRA_STORAGE_TYPE";
    public static String TYPE_FULL_PATH = "1";
    public static String TYPE_SS = "0"; // using scope storage interface

    private FileFormatEncryptionDelegator picEnc;
    private final String exportAlbumPath;
    private final AlbumsRepository repository;
    private String sourceAlbumPath;

    public ExportAlbumCallable(FileFormatEncryptionDelegator picEnc, String sourceAlbumPath,
                               String exportAlbumPath) {
        super(null);
        this.exportAlbumPath = exportAlbumPath;
        this.sourceAlbumPath = sourceAlbumPath;
        this.picEnc = picEnc;
        this.repository = new AlbumsRepository(DbAdapter.getSingleInstance());
    }

    @Override
    public ProgressInfo call() throws Exception {
        int passed = 0;

        File[] files = repository.getEncryptedImageFiles(sourceAlbumPath);
        ArrayList<ImageItem> imageItems = AlbumUtils.convertFilesToImageItemsWithThumbs(sourceAlbumPath, files);

        int total = imageItems.size();
        int count = 0;
        for (ImageItem item : imageItems) {
            // passed grows only when decryptPicture reports success, so 10 images with 2 failures
            // give 8 of 10.
            if (picEnc.decryptPicture(exportAlbumPath, item.getPath())) {
                passed++;
            }
            publishProgress(count, total);
            count++;
        }

        ProgressInfo info = ProgressInfo.get(passed, total);
        info.setExtra(EXTRA_ALBUM_PATH, exportAlbumPath);
        info.setExtra(EXTRA_STORAGE_TYPE, TYPE_FULL_PATH);
        return info;
    }

}
