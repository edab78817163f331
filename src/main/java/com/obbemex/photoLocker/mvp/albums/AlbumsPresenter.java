/*
 * Drives the albums screen: user actions from the view start background work through the
 * LoaderManager, and loader callbacks push results back to the view. Loading, unhiding and
 * deleting each run in a loader under its own id, started with restartLoader plus forceLoad and
 * destroyed once onLoadFinished has handled the result. Renaming runs as a separate async use
 * case. After an unhide, a delete or a successful rename, the album list is reloaded.
 * onActivityCreated binds the callbacks to the LoaderManager again and restores the progress bar
 * for an unhide or delete still running.
 */
package com.obbemex.photoLocker.mvp.albums;

import android.content.Context;
import android.os.Bundle;
import android.preference.PreferenceManager;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.obbemex.photoLocker.R;
import com.obbemex.photoLocker.mvp.albums.model.TaskResult;
import com.obbemex.photoLocker.mvp.albums.repository.AlbumsRepository;
import com.obbemex.photoLocker.mvp.albums.usecase.DeleteAlbumLoaderUseCase;
import com.obbemex.photoLocker.mvp.albums.usecase.GetAlbumLoaderUseCase;
import com.obbemex.photoLocker.mvp.albums.usecase.RenameAlbumUseCase;
import com.obbemex.photoLocker.mvp.albums.usecase.UnhideAlbumLoaderUsecase;
import com.obbemex.photoLocker.mvp.albums.usecase.UseCaseResult;
import com.obbemex.photoLocker.mvp.base.AsyncUseCase;
import com.obbemex.photoLocker.mvp.base.BasePresenter;

import encryption.v2.FileFormatEncryptionDelegator;

import folders.CFolder;

import java.util.List;

import library.FileUtils;
import library.renderer.BaseItemRenderer;

import util.Utils;

/**
 * Listens to user actions and retrieves the related model to perform actions on the view.
 */
public class AlbumsPresenter extends BasePresenter<IAlbumsContract.View> implements IAlbumsContract.UserActionsListener{

    /**
     * Separate ids keep the three loaders apart in one LoaderManager, so restarting one id
     * replaces only that loader.
     */
    private static final int GET_ALBUMS_LOADER_ID = 1;
    private static final int UNHIDE_LOADER_ID = 2;
    private static final int DELETE_ALBUM_LOADER_ID = 3;
    /**
     * Repository shared by every loader and by the rename use case.
     */
    private AlbumsRepository mRepo;
    /**
     * Fetched once in the constructor and handed only to the unhide loader.
     */
    private FileFormatEncryptionDelegator mEnc;

    /**
     * Bundle keys under which unhideAlbum and deleteAlbum pack the album and destination, read
     * back from the args given to the loaders' onCreateLoader.
     */
    public static final String EXTRA_CFOLDER = "extra_cfolder";
    public static final String EXTRA_DESTINATION_PATH = "extra_destination_path";
    /**
     * Built around the view and passed to both the unhide and the delete loader.
     */
    private AlbumHandler mHandler;
    private LoaderManager mLoaderManager;

    public AlbumsPresenter(Context context, LoaderManager lm, AlbumsRepository repo, IAlbumsContract.View view){
        super(context, view);
        mRepo = repo;
        mLoaderManager = lm;
        mHandler = new AlbumHandler(view);
        mEnc = FileFormatEncryptionDelegator.getFileFormatEncryptionDelegator(context);
    }

    /******************************************************************************
     * UserActionListener section
     ******************************************************************************/
    @Override
    public void start() {
    }

    @Override
    public void onActivityCreated(){
        // initLoader reuses a loader that already exists under the id and binds it to the new
        // callback object, or creates one through that callback's onCreateLoader.
        mLoaderManager.initLoader(UNHIDE_LOADER_ID, null, mUnhideCallback);
        mLoaderManager.initLoader(DELETE_ALBUM_LOADER_ID, null, mDeleteCallback);
        mLoaderManager.initLoader(GET_ALBUMS_LOADER_ID, null, mAlbumsCallback);

        // A started loader here means an unhide outlived the earlier view, so its total and
        // progress are copied back into a shown progress bar. The cast holds because the only
        // loader under this id comes from mUnhideCallback.
        Loader<TaskResult> unhideLoader = mLoaderManager.getLoader(UNHIDE_LOADER_ID);

        if(unhideLoader != null && unhideLoader.isStarted()){
            mView.setMaxProgress(((UnhideAlbumLoaderUsecase)unhideLoader).getTotal());
            mView.updateProgressBar(((UnhideAlbumLoaderUsecase)unhideLoader).getProgress());
            mView.showProgressBar();
        }

        Loader<TaskResult> deleteLoader = mLoaderManager.getLoader(DELETE_ALBUM_LOADER_ID);

        // Same restoration for a delete still running, with the cast backed by mDeleteCallback.
        if(deleteLoader != null && deleteLoader.isStarted()){

            mView.setMaxProgress(((DeleteAlbumLoaderUseCase)deleteLoader).getTotal());
            mView.updateProgressBar(((DeleteAlbumLoaderUseCase)deleteLoader).getProgress());
            mView.showProgressBar();
        }
    }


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
    public void loadAlbums(boolean forceLoad) {
        // restartLoader drops any earlier album loader and builds a fresh GetAlbumLoaderUseCase,
        // and forceLoad starts it at once, so every call queries the repository again.
        mLoaderManager.restartLoader(GET_ALBUMS_LOADER_ID, null, mAlbumsCallback).forceLoad();
    }

    @Override
    public void unhideAlbum(CFolder album, String destination, boolean setDefaultLocation) {
        // A destination that isn't writable stops here with a toast: no preference is saved and no
        // loader starts.
        boolean writable = FileUtils.checkIfFolderWritable(destination);

        if (writable) {
            if(setDefaultLocation){
                // commit writes the preference synchronously, before the unhide loader is started.
                PreferenceManager.getDefaultSharedPreferences(getContext()).edit()
                        .putString("mDefaultLocation", destination).commit();
            }

            // The album and destination travel as loader args and reach UnhideAlbumLoaderUsecase
            // through onCreateLoader.
            Bundle extras = new Bundle();
            extras.putParcelable(EXTRA_CFOLDER, album);
            extras.putString(EXTRA_DESTINATION_PATH, destination);
            mLoaderManager.restartLoader(UNHIDE_LOADER_ID, extras, mUnhideCallback).forceLoad();

        } else
            mView.showToasts(getContext().getString(R.string.err_folder_not_writable));
    }

    @Override
    public void deleteAlbum(CFolder album) {
        Bundle extras = new Bundle();
        extras.putParcelable(EXTRA_CFOLDER, album);
        mLoaderManager.restartLoader(DELETE_ALBUM_LOADER_ID, extras, mDeleteCallback).forceLoad();
    }

    @Override
    public void renameAlbum(CFolder folder, String newName) {
        // Rename runs as a one-off use case rather than a loader; on success its callback restarts
        // the album loader.
        RenameAlbumUseCase rauc = new RenameAlbumUseCase(getContext(), mRepo, folder, newName);
        rauc.setCallback(new AsyncUseCase.Callback<UseCaseResult<Boolean>>() {
            @Override
            public void onDeliverResult(UseCaseResult<Boolean> result) {
                if(result.isSuccess())
                    loadAlbums(true);
                else{
                    // Only these two codes show a message. Any other failure code leaves the view
                    // unchanged.
                    switch(result.getCode()){
                        case RenameAlbumUseCase.CODE_RENAME_FAIL:
                            mView.showToasts(getContext().getString(R.string.err_rename_fail));
                            break;
                        case RenameAlbumUseCase.CODE_FOLDER_EXIST:
                            mView.showToasts(getContext().getString(R.string.err_folder_exists));
                            break;
                    }
                }
            }
        });
        rauc.execute();
    }





    /******************************************************************************
     * Callback section
     ******************************************************************************/
    private LoaderManager.LoaderCallbacks<TaskResult> mUnhideCallback = new LoaderManager.LoaderCallbacks<TaskResult>() {
        @Override
        public Loader<TaskResult> onCreateLoader(int id, Bundle args) {
            // args is the bundle from unhideAlbum, or null when onActivityCreated creates the
            // loader with initLoader.
            return new UnhideAlbumLoaderUsecase(getContext(), mRepo, mHandler, getEncryption(), args);
        }

        @Override
        public void onLoadFinished(Loader<TaskResult> loader, TaskResult taskResult) {

            // The view may be gone when a long unhide ends, but the loader is still destroyed
            // below.
            if(mView != null) {
                mView.dismissProgressBar();
                loadAlbums(true);
                // The message is filled with the success count, the total and the destination path
                // from the task result.
                mView.showResults(getContext().getString(R.string.msg_exported_result, taskResult.getSuccess(), taskResult.getTotal(), taskResult.getPath()));

                //call the mediascanner intent for the destination path
                Utils.Media.sendScanMediaBroadcast(getContext(), taskResult.getPath());   //scan media library for exported items
            }

            // Destroying the finished loader keeps initLoader from handing this result to the
            // callback again after the view is recreated, and lets the next unhide start from
            // scratch.
            mLoaderManager.destroyLoader(loader.getId());
        }

        @Override
        public void onLoaderReset(Loader<TaskResult> loader) {

        }
    };

    private LoaderManager.LoaderCallbacks<List<BaseItemRenderer>> mAlbumsCallback = new LoaderManager.LoaderCallbacks<List<BaseItemRenderer>>() {
        @Override
        public Loader<List<BaseItemRenderer>> onCreateLoader(int id, Bundle args) {
            return new GetAlbumLoaderUseCase(getContext(), mRepo);
        }

        @Override
        public void onLoadFinished(Loader<List<BaseItemRenderer>> loader, List<BaseItemRenderer> albums) {
            mView.showAlbums(albums);

            // Destroyed after delivery so a later initLoader doesn't deliver the same list again;
            // loadAlbums restarts it in any case.
            mLoaderManager.destroyLoader(loader.getId());
        }

        @Override
        public void onLoaderReset(Loader<List<BaseItemRenderer>> loader) {

        }
    };

    LoaderManager.LoaderCallbacks<TaskResult> mDeleteCallback = new LoaderManager.LoaderCallbacks<TaskResult>() {
        @Override
        public Loader<TaskResult> onCreateLoader(int id, Bundle args) {
            // args carries only the album bundle from deleteAlbum, or null when onActivityCreated
            // creates the loader.
            return new DeleteAlbumLoaderUseCase(getContext(), mHandler, mRepo, args);
        }

        @Override
        public void onLoadFinished(Loader<TaskResult> loader, TaskResult taskResult) {
            //reload items now

            loadAlbums(true);

            // The reload above runs even when the view is gone; only the UI updates are guarded.
            if(mView != null) {
                mView.dismissProgressBar();
                // Reports the success count over the total, with no path, unlike the unhide
                // message.
                mView.showResults(getContext().getString(R.string.msg_deleted_result, taskResult.getSuccess(), taskResult.getTotal()));

            }

            mLoaderManager.destroyLoader(loader.getId());
        }

        @Override
        public void onLoaderReset(Loader<TaskResult> loader) {

        }
    };



    /******************************************************************************
     * Getters and setters
     ******************************************************************************/

    public FileFormatEncryptionDelegator getEncryption(){
        return mEnc;
    }

    @Override
    public void addNewAlbums() {
        // Adding albums only opens the dialog here; no loader or repository call is made.
        mView.showAddAlbumDialog();
    }
}
