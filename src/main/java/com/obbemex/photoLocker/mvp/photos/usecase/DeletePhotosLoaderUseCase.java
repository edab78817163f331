/*
 * Deletes each selected image file and its thumbnail on a background loader, with a progress
 * dialog that runs from 0 to the item count. The items come from the extras Bundle under
 * EXTRA_PHOTO_ITEMS, and total is fixed from them when the loader is built. The result is a
 * TaskResult of total and success, which the presenter turns into a message.
 */
package com.obbemex.photoLocker.mvp.photos.usecase;

import albums.ImageItem;

import android.content.Context;
import android.os.Bundle;

import com.obbemex.photoLocker.mvp.albums.model.TaskResult;
import com.obbemex.photoLocker.mvp.base.LoaderProgressHandler;
import com.obbemex.photoLocker.mvp.base.ProgressLoaderUseCase;

import java.io.File;
import java.util.List;

public class DeletePhotosLoaderUseCase extends ProgressLoaderUseCase<TaskResult> {

    public static final String EXTRA_PHOTO_ITEMS = "extras.album.photos.items";

    private List<ImageItem> mItems;
    private int total;

    public DeletePhotosLoaderUseCase(Context context, LoaderProgressHandler progressHandler, Bundle extras) {
        super(context, progressHandler);

        // The item list and total are read only when extras are present.
        if (null != extras) {
            mItems = extras.getParcelableArrayList(EXTRA_PHOTO_ITEMS);
            total = mItems.size();
        }

        setParams(extras);
    }

    @Override
    public TaskResult loadInBackground() {
        int progress = 0;
        int success = 0;

        showProgressDialog();
        setMaxProgress(total);

        for (ImageItem item : mItems) {
            File file = new File(item.getPath());
            // The exists() checks skip files that are already gone, for both the image and its
            // thumbnail.
            if (file.exists()) {
                file.delete();
            }

            file = new File(item.getThumbPath());
            if (file.exists()) {
                file.delete();
            }

            progress++;
            updateProgress(progress);
            // success is incremented for every item the loop reaches, so 4 items give
            // TaskResult(4, 4).
            success++;
        }

        dismissProgressDialog();
        return new TaskResult(total, success);
    }
}
