/*
 * Runs on a loader's background thread to empty and remove one album. It lists the album's image
 * files through the repository, deletes each file and its thumbnail, then deletes the folder and
 * its database record. Progress goes out through the AlbumHandler as LoadingProgress messages:
 * show the dialog, then the maximum, then one update per item. The result holds how many items
 * were found, how many image files are gone, and the album path.
 */
package com.obbemex.photoLocker.mvp.albums.usecase;

import albums.ImageItem;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;

import com.obbemex.photoLocker.mvp.albums.AlbumHandler;
import com.obbemex.photoLocker.mvp.albums.AlbumsPresenter;
import com.obbemex.photoLocker.mvp.albums.model.TaskResult;
import com.obbemex.photoLocker.mvp.albums.repository.AlbumsRepository;
import com.obbemex.photoLocker.mvp.base.LoaderUseCase;
import com.obbemex.photoLocker.mvp.base.LoadingProgress;
import library.FileUtils;

import folders.CFolder;

import java.io.File;
import java.util.List;

public class DeleteAlbumLoaderUseCase extends LoaderUseCase<TaskResult> {
    private AlbumsRepository mRepo;
    protected int index;
    protected int success;
    protected int total;
    protected String mAlbumPath;
    private AlbumHandler handler;
    private CFolder cFolder;

    /**
     * The album comes from the Bundle under AlbumsPresenter.EXTRA_CFOLDER, and its path is cached
     * in mAlbumPath for the file listing.
     */
    public DeleteAlbumLoaderUseCase(Context context, AlbumHandler handler, AlbumsRepository repo
            , Bundle bundle) {
        super(context);
        this.mRepo = repo;
        if (bundle != null) {
            this.cFolder = bundle.getParcelable(AlbumsPresenter.EXTRA_CFOLDER);
            this.mAlbumPath = cFolder.getPath();
        }

        this.handler = handler;
    }

    private Message buildMessage(int what, int arg1) {
        Message message = new Message();
        message.what = what;
        message.arg1 = arg1;
        return message;
    }

    public int getProgress() {
        return index;
    }

    public int getTotal() {
        return total;
    }

    @Override
    public TaskResult loadInBackground() {
        int deleted = 0;
        handler.sendEmptyMessage(LoadingProgress.SHOW_PROGRESS_DIALOG);
        List<ImageItem> imageItems = mRepo.getEncryptedImageItemList(mAlbumPath);
        // total is set before the loop so that getTotal and the max-value message match the item
        // count; for example, 4 items send max 4, then progress 1, 2, 3 and 4.
        this.total = imageItems.size();
        handler.sendMessage(buildMessage(LoadingProgress.UPDATE_MAX_VALUE, total));
        for (ImageItem file : imageItems) {
            File imagePaths = new File(file.getPath());
            if (imagePaths.exists()){
                imagePaths.delete();
            }

            File thumbPaths = new File(file.getThumbPath());
            if (thumbPaths.exists()){
                thumbPaths.delete();
            }
            // Only a file that is gone counts as deleted.
            if (!imagePaths.exists()) {
                deleted++;
            }
            index++;
            handler.sendMessage(buildMessage(LoadingProgress.UPDATE_PROGRESS_VALUE, index));
        }

        File folder = new File(cFolder.getPath());
        // The record is removed only when the folder still exists, and only after the recursive
        // delete; if the folder is already gone, the database entry stays.
        if (folder.exists()){
            FileUtils.DeleteRecursive(folder);
            mRepo.deleteAlbum(cFolder.getId());
        }

        // deleted counts image files no longer present, whether or not their thumbnails were
        // removed.
        return new TaskResult(total, deleted, mAlbumPath);
    }
}
