/*
 * Removes an album in two stages. First it deletes each encrypted image and its thumbnail,
 * publishing progress after each item. Then it deletes the album directory with whatever is left
 * in it, and finally the album's database record. call runs the whole sequence and returns the
 * processed count over the total.
 */
package fragments.mvp.album.tasks;

import albums.ImageItem;

import com.obbemex.photoLocker.mvp.albums.repository.AlbumsRepository;
import library.FileUtils;

import database.DbAdapter;

import folders.CFolder;

import fragments.mvp.album.AlbumUtils;

import java.io.File;
import java.util.ArrayList;

import tasks.ProgressCallable;
import tasks.ProgressInfo;

public class DeleteAlbumCallable extends ProgressCallable<ProgressInfo> {

    private AlbumsRepository repository;
    private CFolder folder;

    public DeleteAlbumCallable(CFolder folder) {
        super(null);
        this.folder = folder;
        this.repository = new AlbumsRepository(DbAdapter.getSingleInstance());
    }

    /**
     * Runs after the per-item deletes, so it also clears files the repository did not list as
     * encrypted images; a directory that is already gone is skipped.
     */
    private void deleteFolderAndFiles() {
        File folderFile = new File(folder.getPath());
        if (folderFile.exists()) {
            FileUtils.DeleteRecursive(folderFile);
        }
    }

    @Override
    public ProgressInfo call() throws Exception {
        int passed = 0;
        // 1. delete files
        String albumPath = folder.getPath();
        File[] files = repository.getEncryptedImageFiles(albumPath);
        ArrayList<ImageItem> imageItems = AlbumUtils.convertFilesToImageItemsWithThumbs(albumPath, files);

        int total = imageItems.size();
        int count = 0;
        for (ImageItem item : imageItems) {
            File originFile = new File(item.getPath());
            if (originFile.exists()) {
                originFile.delete();
            }

            File thumbFile = new File(item.getThumbPath());
            if (thumbFile.exists()) {
                thumbFile.delete();
            }
            // passed and count rise together for each visited item, so 5 images give
            // ProgressInfo(5, 5).
            passed++;
            count++;
            publishProgress(count, total);
        }

        // 2. delete album folder and db album
        deleteFolderAndFiles();
        // Any exception thrown above leaves call before this line, so the database record stays in
        // place.
        DbAdapter.getSingleInstance().deleteFolder(folder.getId());

        return new ProgressInfo(passed, total);
    }

}
