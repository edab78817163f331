/*
 * Decrypts each selected image into a destination folder on a background loader, showing progress
 * up to the item count. The items and the folder come from the params Bundle. Items whose
 * decryption fails are counted out of success but do not stop the loop. The TaskResult also
 * carries the destination path, which the presenter uses for its message and for the media scan.
 */
package com.obbemex.photoLocker.mvp.photos.usecase;

import albums.ImageItem;

import android.content.Context;
import android.os.Bundle;

import com.obbemex.photoLocker.mvp.albums.model.TaskResult;
import com.obbemex.photoLocker.mvp.base.LoaderProgressHandler;
import com.obbemex.photoLocker.mvp.base.ProgressLoaderUseCase;

import encryption.v2.FileFormatEncryptionDelegator;

import java.util.List;

public class UnhidePhotosLoaderUsecase extends ProgressLoaderUseCase<TaskResult> {

    public static final String EXTRA_PHOTO_ITEMS = "extras.photo.items";
    public static final String EXTRA_DESTINATION_PATH = "extras.destination";

    private List<ImageItem> mItems;
    protected String mDestPath;
    protected FileFormatEncryptionDelegator mEnc;

    public UnhidePhotosLoaderUsecase(Context context, LoaderProgressHandler loaderProgressHandler, FileFormatEncryptionDelegator encryptionDelegator, Bundle params) {
        super(context, loaderProgressHandler);
        mEnc = encryptionDelegator;
        if (null != params) {
            mDestPath = params.getString(EXTRA_DESTINATION_PATH);
            mItems = params.getParcelableArrayList(EXTRA_PHOTO_ITEMS);
            mTotal = mItems.size();
        }
        setParams(params);
    }

    @Override
    public TaskResult loadInBackground() {
        showProgressDialog();
        setMaxProgress(mTotal);

        int success = 0;
        for (ImageItem item : mItems) {
            // decryptPicture gets the destination folder first and the encrypted source path
            // second. success is counted only when it returns true.
            boolean isSuccess = mEnc.decryptPicture(mDestPath, item.getPath());
            if (isSuccess) {
                success++;
            }
            // The value is sent after this item's increment, so the last update reaches the total.
            mProgress++;
            updateProgress(mProgress);
        }
        dismissProgressDialog();
        // With 5 items of which 4 decrypt, this returns total 5, success 4 and the destination
        // path.
        return new TaskResult(mTotal, success, mDestPath);
    }
}
