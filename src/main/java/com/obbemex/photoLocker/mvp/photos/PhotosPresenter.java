/*
 * Presenter for one album's photo grid, running four loaders through one LoaderManager. One loader
 * lists the image items under mAlbumPath; the other three delete, move or decrypt the checked
 * items. The photo list is handed to mMultiSelectUtils, which holds both the items and their
 * checked state. The user actions read the checked items from it and pass them to a processing
 * loader in a Bundle. When a processing loader finishes, the list reloads, the view shows a
 * success/total message and action mode ends. onActivityCreated() connects the callbacks, and the
 * loaders rely on it having run.
 */
package com.obbemex.photoLocker.mvp.photos;

import albums.ImageItem;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.obbemex.photoLocker.R;
import com.obbemex.photoLocker.mappers.ImageItemsMappers;
import com.obbemex.photoLocker.mvp.albums.model.TaskResult;
import com.obbemex.photoLocker.mvp.base.BaseLoaderPresenter;
import com.obbemex.photoLocker.mvp.base.LoaderProgressHandler;
import com.obbemex.photoLocker.mvp.photos.usecase.DeletePhotosLoaderUseCase;
import com.obbemex.photoLocker.mvp.photos.usecase.GetPhotosLoaderUseCase;
import com.obbemex.photoLocker.mvp.photos.usecase.MoveImageLoaderUseCase;
import com.obbemex.photoLocker.mvp.photos.usecase.UnhidePhotosLoaderUsecase;
import com.obbemex.photoLocker.mvp.utils.MultiSelectUtils;
import com.obbemex.photoLocker.repository.AlbumRepository;

import encryption.v2.FileFormatEncryptionDelegator;

import java.util.ArrayList;
import java.util.List;

import util.Utils;

public class PhotosPresenter extends BaseLoaderPresenter<IPhotosContract.View>
        implements IPhotosContract.UserActionsListener{

    /**
     * These IDs key loaders in one LoaderManager, so they must stay distinct; the processing
     * callbacks below also branch on them.
     */
    public static final int LOAD_PHOTO_LOADER_ID = 1;
    private static final int DELETE_SELECTION_LOADER_ID = 2;
    private static final int MOVE_SELECTION_LOADER_ID = 3;
    private static final int UNHIDE_SELECTION_LOADER_ID = 4;

    private AlbumRepository mRepo = new AlbumRepository();
    private FileFormatEncryptionDelegator mEnc;
    /**
     * Holds the list from the last load and which positions are checked; the three selection
     * actions read the checked items from here.
     */
    private MultiSelectUtils<ImageItem> mMultiSelectUtils = new MultiSelectUtils<>();

    private String mAlbumPath;

    public PhotosPresenter(Context context,
                           IPhotosContract.View view,
                           LoaderProgressHandler progressHandler,
                           LoaderManager loaderManager,
                           FileFormatEncryptionDelegator encryptionDelegator,
                           String albumPath) {
        super(context, view, loaderManager, progressHandler);
        mEnc = encryptionDelegator;
        mAlbumPath = albumPath;
    }

    /**
     * Builds the photo-list loader from the args set in loadPhotos() and feeds each result to both
     * the selection state and the adapter.
     */
    private LoaderManager.LoaderCallbacks<List<ImageItem>> mImageLoadingCallbacks = new LoaderManager.LoaderCallbacks<List<ImageItem>>() {
        @Override
        public Loader<List<ImageItem>> onCreateLoader(int id, Bundle args) {
            return new GetPhotosLoaderUseCase(getContext(), mRepo, args);
        }

        @Override
        public void onLoadFinished(Loader<List<ImageItem>> loader, List<ImageItem> data) {
            // The selection state is reset to the fresh list before the adapter is rebuilt, so
            // checked positions refer to the items now shown.
            mMultiSelectUtils.setItems(data);
            mView.setAdapter(ImageItemsMappers.toItemRenderer(data));
        }

        @Override
        public void onLoaderReset(Loader<List<ImageItem>> loader) {

        }
    };

    /**
     * One callback object serves all three processing loaders; the loader ID picks the use case
     * here and the result message in onLoadFinished.
     */
    private LoaderManager.LoaderCallbacks<TaskResult> mImageProcessCallbacks = new LoaderManager.LoaderCallbacks<TaskResult>() {
        @Override
        public Loader<TaskResult> onCreateLoader(int id, Bundle args) {
            Loader<TaskResult> loader;
            switch (id) {
                case DELETE_SELECTION_LOADER_ID:
                    loader = new DeletePhotosLoaderUseCase(getContext(),
                            mLoaderProgressHandler,
                            args);
                    break;
                case MOVE_SELECTION_LOADER_ID:
                    loader = new MoveImageLoaderUseCase(getContext(),
                            mLoaderProgressHandler,
                            args);
                    break;
                case UNHIDE_SELECTION_LOADER_ID:
                    // Only the unhide task gets the encryption delegator, because it decrypts
                    // files into the destination instead of only moving or deleting them.
                    loader = new UnhidePhotosLoaderUsecase(getContext(),
                            mLoaderProgressHandler,
                            mEnc,
                            args);
                    break;
                default:
                    // Any ID outside the three processing IDs is rejected here.
                    throw new IllegalArgumentException("ID is not registered");
            }
            return loader;
        }

        @Override
        @SuppressLint("StringFormatMatches")
        public void onLoadFinished(Loader<TaskResult> loader, TaskResult data) {
            // The reload starts before the view check, because the files on disk have changed
            // whether or not a view is attached.
            loadPhotos();
            if (null == mView) {
                return;
            }

            mView.markAsDirty();
            switch (loader.getId()){
                case DELETE_SELECTION_LOADER_ID:
                    // The message is filled with the success and total counts, for example 3 and 5
                    // when 3 of 5 items were handled.
                    mView.promptResult(getContext().getString(R.string.msg_deleted_result, data.getSuccess(), data.getTotal()));
                    break;
                case MOVE_SELECTION_LOADER_ID:
                    mView.promptResult(getContext().getString(R.string.msg_move_result, data.getSuccess(), data.getTotal()));
                    break;
                case UNHIDE_SELECTION_LOADER_ID:
                    // The export message also gets the destination path, and the same path is
                    // passed to the media scan broadcast.
                    mView.promptResult(getContext().getString(R.string.msg_exported_result, data.getSuccess(), data.getTotal(), data.getPath()));
                    Utils.Media.sendScanMediaBroadcast(getContext(), data.getPath());
                    break;
            }

            // Action mode ends only after the result message has been shown.
            mView.stopActionMode();
        }

        @Override
        public void onLoaderReset(Loader<TaskResult> loader) {

        }
    };

    @Override
    public void onStart() {

    }

    @Override
    public void onStop() {

    }

    @Override
    public void onDestroy() {

    }

    @Override
    public void start() {

    }

    /**
     * Connects the callbacks to all four loader IDs first. The three processing loaders report
     * progress through mLoaderProgressHandler, so they are then reattached to the progress dialog.
     * The photo loader reports no progress and is not reattached.
     */
    @Override
    public void onActivityCreated() {
        initializeOrReconnectLoader(LOAD_PHOTO_LOADER_ID, mImageLoadingCallbacks);
        initializeOrReconnectLoader(MOVE_SELECTION_LOADER_ID, mImageProcessCallbacks);
        initializeOrReconnectLoader(DELETE_SELECTION_LOADER_ID, mImageProcessCallbacks);
        initializeOrReconnectLoader(UNHIDE_SELECTION_LOADER_ID, mImageProcessCallbacks);
        reconnectLoaderToProgressDialog(MOVE_SELECTION_LOADER_ID);
        reconnectLoaderToProgressDialog(DELETE_SELECTION_LOADER_ID);
        reconnectLoaderToProgressDialog(UNHIDE_SELECTION_LOADER_ID);
    }

    @Override
    public void takePicture() {
        mView.showCamera();
    }

    @Override
    public void startPhotoPicker() {
        mView.showPhotoPicker();
    }

    @Override
    public void playSlideShow() {
        mView.showSlideShow();
    }

    @Override
    public void setItemChecked(View v, int position) {
        // Toggles the tapped position, then passes the new checked count to the action-mode UI.
        mMultiSelectUtils.toggleItem(v, position);
        mView.updateActionModeUI(mMultiSelectUtils.getSelectedItemsCount());
    }

    @Override
    public void unselectAll() {
        mMultiSelectUtils.setAllItemsChecked(false);
        mView.refreshUI();
    }

    @Override
    public void toggleAll() {
        // After toggling every item, the grid is redrawn and the action-mode count is refreshed.
        mMultiSelectUtils.toggleAll();
        mView.refreshUI();
        mView.updateActionModeUI(mMultiSelectUtils.getSelectedItemsCount());
    }

    @Override
    public void loadPhotos() {
        // The album path goes in under GetPhotosLoaderUseCase.EXTRA_PATH, which is the key that
        // use case reads.
        Bundle args = new Bundle();
        args.putString(GetPhotosLoaderUseCase.EXTRA_PATH, mAlbumPath);
        startLoader(LOAD_PHOTO_LOADER_ID, args);
    }

    @Override
    public void deleteSelection() {
        List<ImageItem> selectedImages = mMultiSelectUtils.getCheckedItems();
        // With nothing checked, no loader starts and no result message appears. The list is copied
        // into an ArrayList because putParcelableArrayList takes only that type.
        if (selectedImages.size() > 0) {
            Bundle extras = new Bundle();
            extras.putParcelableArrayList(DeletePhotosLoaderUseCase.EXTRA_PHOTO_ITEMS, new ArrayList<>(selectedImages));
            startLoader(DELETE_SELECTION_LOADER_ID, extras);
        }
    }

    @Override
    public void moveSelectionTo(String toPath) {
        // The destination path goes in alongside the items under MoveImageLoaderUseCase's own
        // keys. An empty selection starts nothing.
        List<ImageItem> selectedImages = mMultiSelectUtils.getCheckedItems();
        if (selectedImages.size() > 0) {
            Bundle extras = new Bundle();
            extras.putParcelableArrayList(MoveImageLoaderUseCase.EXTRA_PHOTO_ITEMS, new ArrayList<>(selectedImages));
            extras.putString(MoveImageLoaderUseCase.EXTRA_DEST_PATH, toPath);
            startLoader(MOVE_SELECTION_LOADER_ID, extras);
        }
    }

    @Override
    public void unhideSelectionTo(String toPath) {
        // The same pattern as deleteSelection, but with UnhidePhotosLoaderUsecase's keys and a
        // destination folder for the decrypted copies.
        List<ImageItem> selectedImages = mMultiSelectUtils.getCheckedItems();

        if (selectedImages.size() > 0) {
            Bundle extras = new Bundle();
            extras.putParcelableArrayList(UnhidePhotosLoaderUsecase.EXTRA_PHOTO_ITEMS, new ArrayList<>(selectedImages));
            extras.putString(UnhidePhotosLoaderUsecase.EXTRA_DESTINATION_PATH, toPath);
            startLoader(UNHIDE_SELECTION_LOADER_ID, extras);
        }
    }
}
