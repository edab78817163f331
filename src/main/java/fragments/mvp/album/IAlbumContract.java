/*
 * Defines the model-view-presenter contract for the album screen. The view supplies Android
 * context, lifecycle owners and UI operations. The presenter receives user and lifecycle events.
 * The model holds the folder list and the two task runners. The presenter is the only party here
 * that calls across all three.
 */
package fragments.mvp.album;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModelStoreOwner;

import folders.CFolder;

import fragments.mvp.album.tasks.DeleteAlbumTaskRunnerViewModel;
import fragments.mvp.album.tasks.ExportAlbumTaskRunnerViewModel;

import java.util.ArrayList;

import library.renderer.RenderRecyclerViewAdapter;

import storage.scopedstorage.saf.document.DocumentFileWrapper;

public interface IAlbumContract {
    /**
     * Several methods take an int which that selects one of the progress dialogs. The presenter
     * uses 0 for delete and 1 for export.
     */
    interface IView {
        Activity getActivity();
        Context getContext();
        LifecycleOwner getLifeCycleOwner();
        RenderRecyclerViewAdapter getAdapter();
        ViewModelStoreOwner getViewModelStoreOwner();
        int getSettingRequestCode();

        void destroyBannerAdvertisement();
        /**
         * The progress methods declare Exception, and the presenter catches and ignores it for
         * each of these calls.
         */
        void hideProgress(int which) throws Exception;
        void initializeGridView();
        void loadAdvertisement();
        void pauseBannerAdvertisement();
        void promptAddFolder();
        void promptRenameFolder(CFolder folder);
        void promptResult(String content);
        void promptSelectFolder(CFolder folder);
        void refresh();
        void removeAdvertisement();
        void resumeBannerAdvertisement();
        void setAlbumAdapter(ArrayList<CFolder> folders);
        void setProgress(int which, int progress) throws Exception;
        void setProgressContent(int which, String message) throws Exception;
        void setProgressMax(int which, int max) throws Exception;
        void setProgressTitle(int which, String message) throws Exception;
        void showAlbum(View view, CFolder folder);
        void showDeleteAlbumConfirmation(CFolder cFolder);
        void showHelp();

        /**
         * The runnable is the action the presenter would otherwise post directly when folders are
         * not locked.
         */
        void showPasswordConfirmationDialog(Runnable callback);
        void showProgress(int which) throws Exception;
        void showSettings();
        void showStealthMode();
        void showUpgradeDialog();
        void startAddFolder();
        void startPhotoGallery(CFolder folder);
        void stopImageLoader();
        void toastFolderExists();
        void toastFolderNotWritable();
        void toastRenameFailed();
    }

    interface IPresenter {
        void onAlbumClick(View view, int position);
        void onAlbumDeleteConfirmed(CFolder folder);
        void onAlbumMenuOptionClick(CFolder cFolder, MenuItem item);
        void onCreateView(Bundle savedInstanceState);
        void onDestroy();
        void onFloatingActionBarTap();
        /**
         * The first overload exports to a filesystem path and can save it as the default location.
         * The second writes through a document wrapper on Android N and later.
         */
        void onFolderSelected(CFolder folder, String targetPath, boolean isDefault);
        void onFolderSelected(CFolder folder, DocumentFileWrapper dest);
        boolean onOptionsItemSelected(MenuItem item);
        void onPause();
        void onRefreshAlbums();
        void onResume();
        void onShowSettings();
        void renameFolder(CFolder cFolder, String newName);
    }

    interface IModel {
        /**
         * The presenter calls this first, before it reads the task view models or the folder
         * LiveData.
         */
        void configure(ViewModelStoreOwner owner, Context context);
        DeleteAlbumTaskRunnerViewModel getDeleteTaskRunnerViewModel();
        ExportAlbumTaskRunnerViewModel getExportTaskRunnerViewModel();
        /**
         * The presenter observes this list to fill the adapter and calls refreshFolders after
         * deletes and renames.
         */
        MutableLiveData<ArrayList<CFolder>> getFolders();
        void refreshFolders();
    }
}
