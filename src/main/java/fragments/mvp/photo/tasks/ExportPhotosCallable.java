/*
 * Decrypts each listed photo into an album at a plain file path and returns how many succeeded.
 * The result is tagged with the album path and the full-path storage type.
 */
package fragments.mvp.photo.tasks;

import albums.ImageItem;

import encryption.v2.FileFormatEncryptionDelegator;

import fragments.mvp.album.tasks.ExportAlbumCallable;

import java.util.List;

import tasks.ProgressCallable;
import tasks.ProgressInfo;

public class ExportPhotosCallable extends ProgressCallable<ProgressInfo> {
    private FileFormatEncryptionDelegator picEnc;
    private final List<ImageItem> imageItems;
    private final String exportAlbumPath;
    /**
     * These keys and type values take ExportAlbumCallable's values, so results from photo and
     * album exports carry the same extra keys.
     */
    public static String EXTRA_STORAGE_TYPE = ExportAlbumCallable.EXTRA_STORAGE_TYPE;
    public static String EXTRA_ALBUM_PATH = ExportAlbumCallable.EXTRA_ALBUM_PATH;
    public static String TYPE_FULL_PATH = ExportAlbumCallable.TYPE_FULL_PATH;
    public static String TYPE_SS = ExportAlbumCallable.TYPE_SS;

    public ExportPhotosCallable(FileFormatEncryptionDelegator picEnc, List<ImageItem> imageItems, String exportAlbumPath) {
        super(null);
        this.exportAlbumPath = exportAlbumPath;
        this.picEnc = picEnc;
        this.imageItems = imageItems;
    }

    @Override
    public ProgressInfo call() throws Exception {
        int len = imageItems.size();
        int counter = 0;
        int progress = 0;
        // Progress is published before it is incremented, so reports run from 0 to len-1; for
        // three photos the calls report 0, 1 and 2 of 3. The counter grows only when
        // decryptPicture returns true.
        for (ImageItem imageItem: imageItems){
            if (picEnc.decryptPicture(exportAlbumPath, imageItem.getPath()))
                counter++;
            publishProgress(progress, len);
            progress++;
        }
        ProgressInfo progInfo = ProgressInfo.get(counter, len);
        progInfo.setExtra(EXTRA_ALBUM_PATH, exportAlbumPath);
        progInfo.setExtra(EXTRA_STORAGE_TYPE, TYPE_FULL_PATH);
        return progInfo;
    }
}
