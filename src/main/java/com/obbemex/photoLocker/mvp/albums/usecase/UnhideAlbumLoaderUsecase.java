/*
 * Decrypts every image of one album into a destination folder on a loader's background thread. The
 * album and the destination path come from the Bundle. The repository lists the album's image
 * items, and each one goes through FileFormatEncryptionDelegator.decryptPicture. The AlbumHandler
 * receives show, maximum and per-item progress messages. The TaskResult carries the item count,
 * the number of successful decryptions and the destination path.
 */
package com.obbemex.photoLocker.mvp.albums.usecase;

import albums.ImageItem;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;

import com.afollestad.materialdialogs.MaterialDialog;
import com.obbemex.photoLocker.mvp.albums.AlbumHandler;
import com.obbemex.photoLocker.mvp.albums.AlbumsPresenter;
import com.obbemex.photoLocker.mvp.albums.model.TaskResult;
import com.obbemex.photoLocker.mvp.albums.repository.AlbumsRepository;
import com.obbemex.photoLocker.mvp.base.LoaderUseCase;
import com.obbemex.photoLocker.mvp.base.LoadingProgress;

import encryption.v2.FileFormatEncryptionDelegator;

import folders.CFolder;

import java.util.List;

public class UnhideAlbumLoaderUsecase extends LoaderUseCase<TaskResult> {
    private final AlbumsRepository mRepo;
    protected FileFormatEncryptionDelegator mEnc;
    protected CFolder folder;
    protected String mDestPath;
    protected MaterialDialog mProgressDialog;
    protected List<ImageItem> mImagePaths;
    protected int index;
    protected int success;
    protected int total;
    private AlbumHandler mHandler;

    public UnhideAlbumLoaderUsecase(Context context, AlbumsRepository repository, AlbumHandler handler, FileFormatEncryptionDelegator enc
            , Bundle bundle) {
        super(context);
        this.mEnc = enc;
        this.mRepo = repository;
        this.index = 0;
        // Both values come from the same Bundle that setParams stores; with a null Bundle neither
        // is set.
        if (bundle != null){
            mDestPath = bundle.getString(AlbumsPresenter.EXTRA_DESTINATION_PATH);
            this.folder = bundle.getParcelable(AlbumsPresenter.EXTRA_CFOLDER);
        }

        this.mHandler = handler;
        setParams(bundle);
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
        mHandler.sendEmptyMessage(LoadingProgress.SHOW_PROGRESS_DIALOG);
        mImagePaths = mRepo.getEncryptedImageItemList(folder.getPath());
        // index and success are fields rather than locals, so getProgress follows the loop while
        // it runs; for example, after 3 of 10 items index is 3 and the last progress message
        // carried 3.
        total = mImagePaths.size();
        mHandler.sendMessage(buildMessage(LoadingProgress.UPDATE_MAX_VALUE, total));
        for (ImageItem file : mImagePaths) {
            // A false return only leaves success unchanged and the loop still advances, so total
            // minus success gives the number of failures.
            if (mEnc.decryptPicture(mDestPath, file.getPath())) {
                success++;
            }
            index++;
            mHandler.sendMessage(buildMessage(LoadingProgress.UPDATE_PROGRESS_VALUE, index));
        }

        return new TaskResult(total, success, mDestPath);
    }


}
