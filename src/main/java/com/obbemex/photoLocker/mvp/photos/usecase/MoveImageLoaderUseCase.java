/*
 * Moves each selected image to the destination path in the extras on a background loader. Each
 * move goes through ImageItem.moveFileTo(), and progress is shown from 0 to the item count. The
 * result is a TaskResult of total and success counts.
 */
package com.obbemex.photoLocker.mvp.photos.usecase;

import albums.ImageItem;

import android.content.Context;
import android.os.Bundle;

import com.obbemex.photoLocker.mvp.albums.model.TaskResult;
import com.obbemex.photoLocker.mvp.base.LoaderProgressHandler;
import com.obbemex.photoLocker.mvp.base.ProgressLoaderUseCase;

import java.util.List;

public class MoveImageLoaderUseCase extends ProgressLoaderUseCase<TaskResult> {

    public static final String EXTRA_PHOTO_ITEMS = "extras.photos.items";
    public static final String EXTRA_DEST_PATH = "extras.dest.path";

    private List<ImageItem> mItems;
    private String mDestPath;
    private int total;

    public MoveImageLoaderUseCase(Context context, LoaderProgressHandler progressHandler, Bundle extras) {
        super(context, progressHandler);
        // The destination path and the items are read together, and total is fixed from the list
        // size here.
        if (null != extras) {
            mDestPath = extras.getString(EXTRA_DEST_PATH);
            mItems = extras.getParcelableArrayList(EXTRA_PHOTO_ITEMS);
            total = mItems.size();
        }
    }

    @Override
    public TaskResult loadInBackground() {
        int progress = 0;
        int success = 0;

        showProgressDialog();
        setMaxProgress(total);

        // Progress is updated after each move, so 3 items send 1, 2 and then 3.
        for (ImageItem item: mItems) {
            item.moveFileTo(mDestPath);
            progress++;
            updateProgress(progress);
            success++;
        }

        dismissProgressDialog();
        return new TaskResult(total, success);
    }
}
