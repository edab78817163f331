/*
 * Declares the contract for a photo-grid screen split into view, presenter and model roles, with
 * no behaviour of its own. The view exposes Android context and lifecycle owners plus display,
 * selection-mode, advertisement, orientation and progress operations. The presenter receives
 * lifecycle callbacks and user events. The model holds the photo list as LiveData and hands out
 * export, delete and move task runners. Implementations meet only through these interfaces, so
 * changing a signature here breaks every implementer.
 */
package fragments.mvp.photo;

import albums.ImageItem;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.view.ActionMode;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModelStoreOwner;

import folders.CFolder;

import fragments.mvp.photo.tasks.DeletePhotosTaskRunnerViewModel;
import fragments.mvp.photo.tasks.ExportPhotosTaskRunnerViewModel;
import fragments.mvp.photo.tasks.MovePhotosTaskRunnerViewModel;

import java.util.List;

public interface IPhotoContract {

    /**
     * Besides rendering, the view supplies the Context and ViewModelStoreOwner that match the
     * arguments IModel.configure takes, and a LifecycleOwner suited to observing the model's
     * LiveData.
     */
    interface IView{
        Context getContext();
        Activity getActivity();
        LifecycleOwner getLifeCycleOwner();
        ViewModelStoreOwner getViewModelStoreOwner();
        void setAdapter(List<ImageItem> imageItems);
        void startPhotoViewActivity(String albumPath, int position);
        void startActionMode();
        void removeActionMode();
        boolean isInActionMode();
        void setNumberOfSelectedPictures(int numberChosen);
        void toggleAll();
        void reloadPhotos();
        void promptResult(String message);
        void promptFolder();
        void promptFolderScopeStorage();
        void startTakePictureActivity();
        void startSlideShowActivity(String albumPath);
        void selectFolderToUnhide();
        /**
         * Two overloads: this one names a folder by numeric id, while the next opens the picker
         * without one.
         */
        void startPhotoPickerActivity(long folderId);
        void startPhotoPickerActivity();
        void notifyDataSetChanged();
        void markAsDirty();
        void selectAlbumToMoveTo();
        void photoGridSetCheckedPosition();
        void unregisterBusStation();
        void registerBusStation();
        void destroyBannerAdvertisement();
        void removeBannerAdvertisement();
        void pauseBannerAdvertisement();
        void resumeBannerAdvertisement();
        void initializeInterstitial();
        void destroyInterstitial();
        void startInterstitial();
        void lockOrientation();
        void unlockOrientation();
        void initializeBannerAdvertisement();
        void toastNoPermission();
        void toastCameraNotAvailable();
        void showDeleteConfirmation();
        void toastSelectedFolderIsTheSame();
        void toastSelectedFolderIsEmpty();
        void stopImageLoader();
        /**
         * Each progress call names its indicator by an int id, so show, hide, title, content, max
         * and value updates must use the same id to reach one indicator.
         */
        void showProgress(int id);
        void hideProgress(int id);
        void setProgressContent(int id, String content);
        void setProgressMax(int id, int max);
        void setProgressTitle(int id, String title);
        void setProgress(int id, int progress);
    }

    /**
     * The presenter mirrors the fragment lifecycle through onCreateView, onResume, onPause,
     * onSaveInstanceState and onDestroy, alongside click, menu and result callbacks.
     */
    interface IPresenter{
        void onRefreshPhoto();
        void onStartPhotoViewActivity();
        void onItemClick(ActionMode mode, View v, int position);
        void onItemLongClick(ActionMode mode, View v, int position);
        void onDeleteConfirmed();
        void onStartPhotoPickerActivity();
        void onSelectFolderToExport();
        void loadPhotos();
        void onToggleAllPhotos();
        void onCreateView(Bundle savedInstanceState);
        void onReceivedPhotoViewEvent();
        void onCameraImageCaptured(Uri imageUri);
        /**
         * Path-based result of folder selection; setDefault also saves the chosen folder as the
         * default export location.
         */
        void onFolderSelected(String targetPath, boolean setDefault);
        /**
         * Scoped-storage counterpart of onFolderSelected: the chosen location arrives as a Uri
         * instead of a path, and there is no setDefault flag.
         */
        void onFolderSelectedScopedStorage(Uri data);
        void onMoveFolderSelected(CFolder cFolder);
        void onResetCheckedPictures();
        void onMoveFolderCreated(String folderPath);
        void onOptionsItemMenuSelected(MenuItem item);
        void onResetItemPosition();
        void onInterstitialShown();
        void onSaveInstanceState(Bundle bundle);
        void onPause();
        void onDestroy();
        void onResume();
        void onInitializeAds();
    }

    /**
     * loadPhotos returns nothing, so loaded photos reach callers only through the LiveData that
     * getPhotos returns.
     */
    interface IModel{
        MutableLiveData<List<ImageItem>> getPhotos();
        void loadPhotos(String folderPath);
        void configure(ViewModelStoreOwner viewModelStoreOwner, Context context);
        ExportPhotosTaskRunnerViewModel getExportTaskRunnerViewModel();
        DeletePhotosTaskRunnerViewModel getDeleteTaskRunnerViewModel();
        MovePhotosTaskRunnerViewModel getMoveTaskRunnerViewModel();
    }
}
