/*
 * Drives the photo grid of one album. It takes the album name, path and folder id from the
 * fragment arguments or a saved state, asks the model to load the photos, and passes each loaded
 * list to a multi-select helper and the view. A click opens the photo viewer, or first an
 * interstitial once the view counter passes its limit; during an action mode a click toggles
 * selection instead. Delete, move and export run as callables on task runner view models taken
 * from the model. Observers registered in the constructor turn each runner's loading, progress and
 * result values into progress dialogs and a final result prompt.
 */
package fragments.mvp.photo;

import albums.ImageItem;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;

import androidx.annotation.StringRes;
import androidx.appcompat.view.ActionMode;
import androidx.documentfile.provider.DocumentFile;

import com.obbemex.photoLocker.MyLicenseMgr;
import com.obbemex.photoLocker.R;
import com.obbemex.photoLocker.mvp.photos.AppState;
import com.obbemex.photoLocker.mvp.utils.MultiSelectUtils;

import encryption.v2.FileFormatEncryptionDelegator;

import folders.CFolder;

import fragments.mvp.album.tasks.ExportAlbumCallable;
import fragments.mvp.photo.tasks.DeletePhotosCallable;
import fragments.mvp.photo.tasks.ExportPhotosCallable;
import fragments.mvp.photo.tasks.ExportPhotosScopeStorageCallable;
import fragments.mvp.photo.tasks.FixOrientationAsyncTask;
import fragments.mvp.photo.tasks.FixOrientationSSAsyncTask;
import fragments.mvp.photo.tasks.MovePhotosCallable;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.List;

import library.FileUtils;

import storage.StorageUtils;
import storage.scopedstorage.saf.document.DocumentFileWrapper;

import tasks.TaskRunnerViewModel;

import util.InterstitialDelayUtil;
import util.Utils;

public class PhotoPresenter implements IPhotoContract.IPresenter {
    /**
     * Bundle keys shared by the constructor's restore branch and onSaveInstanceState, so both
     * sides must keep using the same constants.
     */
    public static final String EXTRA_ALBUM_NAME = "album_name";
    public final static String EXTRA_ALBUM_PATH = "album_path";
    public static final String EXTRA_IMAGE_URI = "imageUri";
    public final static String EXTRA_APP_STATE = "com.obbemex.photolocker.PhotoFragment.pictureMode";
    public final static String FOLDER_ID = "folder_id";

    private final static String TAG = "PhotoPresenter";
    private static final String EXTRA_POSITION = "album_position";

    // progress dialog
    public static final int PD_EXPORT = 1;
    /**
     * Identifiers passed to the view's progress methods to choose which progress dialog is
     * updated, shown or hidden.
     */
    public static final int PD_DELETE = 2;
    public static final int PD_MOVE = 3;

    private IPhotoContract.IView mView;
    private IPhotoContract.IModel mModel;
    private InterstitialDelayUtil mInterstitialDelayTracker;

    private String albumName;
    private String albumPath;
    private long folderId;
    private Parcelable iUri;
    private AppState mPictureMode = AppState.Idle;

    private PhotoPreferences mPrefs;
    private MultiSelectUtils<ImageItem> mMultiSelectUtils;
    private final FileFormatEncryptionDelegator picEnc;
    /**
     * Index of the last clicked photo. The viewer opens at this index, so it is kept across an
     * interstitial. onResetItemPosition sets it to -1.
     */
    private int mPosition = 0;

    /**
     * The model is configured with the view's ViewModelStoreOwner and context before any of its
     * LiveData or task runners are requested further down.
     */
    public PhotoPresenter(IPhotoContract.IView view, IPhotoContract.IModel model, Bundle savedInstanceState, Bundle args) {
        mView = view;
        mModel = model;

        // create instances
        mMultiSelectUtils = new MultiSelectUtils<>();
        mModel.configure(mView.getViewModelStoreOwner(), mView.getContext());

        mPrefs = new PhotoPreferences(mView.getContext());
        mInterstitialDelayTracker = new InterstitialDelayUtil(mView.getContext());

        // On first creation only the arguments are read. After recreation the saved bundle also
        // restores the image uri, app state and position.
        if (savedInstanceState == null) {
            albumName = args.getString(EXTRA_ALBUM_NAME);
            albumPath = args.getString(EXTRA_ALBUM_PATH);
            folderId = args.getLong(FOLDER_ID);
        } else {
            albumName = savedInstanceState.getString(EXTRA_ALBUM_NAME);
            albumPath = savedInstanceState.getString(EXTRA_ALBUM_PATH);
            folderId = savedInstanceState.getLong(FOLDER_ID);
            iUri = savedInstanceState.getParcelable(EXTRA_IMAGE_URI);
            String name = savedInstanceState.getString(EXTRA_APP_STATE);
            mPosition = savedInstanceState.getInt(EXTRA_POSITION);
            // A missing state name falls back to Idle. valueOf throws IllegalArgumentException for
            // a name that is not an AppState constant.
            mPictureMode = AppState.valueOf(name == null ? AppState.Idle.name() : name);
        }

        mView.registerBusStation();
        // Each emitted list replaces the helper's items. If the helper still reports selected
        // items and no action mode is showing (for example after recreation mid-selection), the
        // action mode is reopened with the current count before the adapter is set.
        mModel.getPhotos().observe(mView.getLifeCycleOwner(), items -> {
            mMultiSelectUtils.setItems(items);

            if (mMultiSelectUtils.getSelectedItemsCount() > 0 && !mView.isInActionMode()) {
                mView.startActionMode();
                mView.setNumberOfSelectedPictures(mMultiSelectUtils.getSelectedItemsCount());
            }

            mView.setAdapter(items);
        });

        // Each runner's observers are registered once here and are bound to the view's lifecycle
        // owner.
        initializeDeleteTask();
        initializeMoveTask();
        initializeExportTask();

        picEnc = FileFormatEncryptionDelegator.getFileFormatEncryptionDelegator(mView.getContext());
    }

    @Override
    public void loadPhotos() {
        mModel.loadPhotos(albumPath);
    }

    @Override
    public void onCameraImageCaptured(Uri uri) {
        File imgFile;
        // Under scoped storage the captured image is read as a stream through the ContentResolver
        // and processed with the external cache dir. A FileNotFoundException is only printed, so
        // nothing further happens for that capture.
        if (isScopeStorage()) {
            Context context = mView.getContext();
            ContentResolver resolver = context.getContentResolver();
            InputStream stream = null;
            try {
                stream = resolver.openInputStream(uri);
                new FixOrientationSSAsyncTask(picEnc,
                        albumPath,
                        stream,
                        context.getExternalCacheDir(),
                        mView).setSource(uri).execute();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }

        } else {
            // Otherwise the uri is resolved to a file path through MediaStore; a null result skips
            // the orientation task.
            imgFile = PhotoUtils.convertImageUriToFile(uri, mView.getActivity());
            if (imgFile != null) {
                new FixOrientationAsyncTask(picEnc, albumPath, imgFile.getPath(), mView)
                        .execute();
            }
        }
    }

    @Override
    public void onCreateView(Bundle savedInstanceState) {
        // A full version only removes the banner. Other versions set up both the banner and the
        // interstitial.
        if (MyLicenseMgr.isAppFullVersion(mView.getContext())) {
            mView.removeBannerAdvertisement();
        } else {
            mView.initializeBannerAdvertisement();
            mView.initializeInterstitial();
        }

        // restore
        if (savedInstanceState != null) {
            mPosition = savedInstanceState.getInt(EXTRA_POSITION);
        }
    }

    @Override
    public void onDeleteConfirmed() {

        // The delete task runs only when at least one item is checked, but the view is marked
        // dirty in either case.
        List<ImageItem> items = mMultiSelectUtils.getCheckedItems();
        if (items.size() > 0) {
            TaskRunnerViewModel taskRunnerViewModel = mModel.getDeleteTaskRunnerViewModel();
            taskRunnerViewModel.run(new DeletePhotosCallable(items));
        }

        mView.markAsDirty();
    }

    @Override
    public void onDestroy() {
        mView.destroyBannerAdvertisement();
        mView.stopImageLoader();
        mView.destroyInterstitial();
        mView.unregisterBusStation();
    }

    @Override
    public void onFolderSelected(String folder, boolean saveToPref) {

        // The folder's writability is checked before anything is saved or exported. If it is not
        // writable, the user gets a toast and the default location is left unchanged.
        if (FileUtils.checkIfFolderWritable(folder)) {
            if (saveToPref) {
                mPrefs.setDefaultExportFolderLocation(folder);
            }

            unhide(folder);
            mView.markAsDirty();
        } else {
            mView.toastNoPermission();
        }
    }

    /**
     * Exports whatever is checked at call time to the given path through the export runner.
     */
    private void unhide(String folder) {
        List<ImageItem> items = mMultiSelectUtils.getCheckedItems();
        TaskRunnerViewModel taskRunnerViewModel = mModel.getExportTaskRunnerViewModel();
        taskRunnerViewModel.run(new ExportPhotosCallable(picEnc, items, folder));
    }

    @Override
    public void onFolderSelectedScopedStorage(Uri uri) {
        // Nothing happens for a null uri or below API level 24. Otherwise the picked tree uri is
        // wrapped as a DocumentFile target, and the checked items are exported through the
        // ContentResolver with the cache dir.
        if (uri != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            DocumentFileWrapper targetDocument =
                    new DocumentFileWrapper(
                            DocumentFile.fromTreeUri(mView.getContext(), uri));

            TaskRunnerViewModel taskRunnerViewModel = mModel.getExportTaskRunnerViewModel();
            taskRunnerViewModel.run(
                    new ExportPhotosScopeStorageCallable(
                            targetDocument,
                            picEnc,
                            mView.getContext().getContentResolver(),
                            mView.getContext().getExternalCacheDir(),
                            mMultiSelectUtils.getCheckedItems()
                    ));
        }
    }

    @Override
    public void onInitializeAds() {
        if (!MyLicenseMgr.isAppFullVersion(mView.getContext())) {
            mView.initializeInterstitial();
        }
    }

    /**
     * Restarts the cycle: the view counter goes back to 0, the interstitial parameters are
     * advanced, and the delay tracker records this showing.
     */
    @Override
    public void onInterstitialShown() {
        mPrefs.resetCounter();
        mPrefs.resetInterstitalParameters();
        mInterstitialDelayTracker.setLastShown();
    }

    @Override
    public void onItemClick(ActionMode mode, View v, int position) {
        // A null mode means no selection is active. The position is stored first so that the
        // viewer can open at it after the interstitial finishes, through onReceivedPhotoViewEvent.
        if (mode == null) {
            mPosition = position;

            if (mPrefs.isElapsedViewCount()) {
                mView.startInterstitial();
            } else {
                mView.startPhotoViewActivity(albumPath, mPosition);
            }

        } else {
            setChecked(v, position);
        }
    }

    @Override
    public void onItemLongClick(ActionMode mode, View v, int position) {
        // A long click only starts selection. While an action mode is already open it is ignored,
        // and plain clicks do the toggling.
        if (mode == null) {
            mView.startActionMode();
            setChecked(v, position);
        }
    }

    @Override
    public void onMoveFolderCreated(String destination) {
        moveTo(destination);
    }

    @Override
    public void onMoveFolderSelected(CFolder selectedFolder) {
        // A null folder and the current album's own path are both rejected with a toast. A newly
        // created folder (onMoveFolderCreated) skips these checks.
        if (selectedFolder != null) {
            String destination = selectedFolder.getPath();
            if (!destination.equals(albumPath)) {
                moveTo(destination);
            } else {
                mView.toastSelectedFolderIsTheSame();
            }
        } else {
            mView.toastSelectedFolderIsEmpty();
        }
    }

    private void moveTo(String destinationFolderPath) {
        List<ImageItem> items = mMultiSelectUtils.getCheckedItems();
        TaskRunnerViewModel taskRunnerViewModel = mModel.getMoveTaskRunnerViewModel();
        taskRunnerViewModel.run(new MovePhotosCallable(items, destinationFolderPath));
    }

    @Override
    public void onOptionsItemMenuSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case R.id.play:
                mView.startSlideShowActivity(albumPath);
                break;

            case R.id.camera:
                if (Utils.Camera.isCameraAvailable(mView.getActivity())) {
                    mView.startTakePictureActivity();
                } else {
                    mView.toastCameraNotAvailable();
                }
                break;
        }
    }

    @Override
    public void onPause() {
        mView.pauseBannerAdvertisement();
    }

    /**
     * Opens the viewer at the stored position after the ad event and records that ads were shown.
     * For non-full versions it prepares a new interstitial for the next time.
     */
    @Override
    public void onReceivedPhotoViewEvent() {
        mView.startPhotoViewActivity(albumPath, mPosition);

        mPrefs.setShowAdsCompeleted();

        if (!MyLicenseMgr.isAppFullVersion(mView.getContext())) {
            mView.initializeInterstitial();
        }
    }

    @Override
    public void onRefreshPhoto() {
        mModel.loadPhotos(albumPath);
    }

    @Override
    public void onResetCheckedPictures() {
        mMultiSelectUtils.setAllItemsChecked(false);
        mView.notifyDataSetChanged();
    }

    @Override
    public void onResetItemPosition() {
        mPosition = -1;
    }

    @Override
    public void onResume() {
        mView.resumeBannerAdvertisement();
    }

    /**
     * Writes the same keys that the constructor's restore branch reads back.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putString(EXTRA_ALBUM_NAME, albumName);
        outState.putString(EXTRA_ALBUM_PATH, albumPath);
        outState.putLong(FOLDER_ID, folderId);
        outState.putParcelable(EXTRA_IMAGE_URI, iUri);
        outState.putString(EXTRA_APP_STATE, mPictureMode.name());
        outState.putInt(EXTRA_POSITION, mPosition);
    }

    @Override
    public void onSelectFolderToExport() {
        // Export prompts only when something is selected. Scoped storage uses the folder picker
        // that returns a tree uri (onFolderSelectedScopedStorage); otherwise a path picker is used
        // (onFolderSelected).
        if (mMultiSelectUtils.getSelectedItemsCount() > 0) {
            if (isScopeStorage()) {
                mView.promptFolderScopeStorage();
            } else {
                mView.promptFolder();
            }
        }
    }

    @Override
    public void onStartPhotoPickerActivity() {
        mView.startPhotoPickerActivity(folderId);
    }

    @Override
    public void onStartPhotoViewActivity() {
        mView.startPhotoViewActivity(albumPath, mPosition);
    }

    @Override
    public void onToggleAllPhotos() {
        // Toggles every item, then redraws the grid and updates the selected count from the
        // helper.
        mMultiSelectUtils.toggleAll();
        mView.notifyDataSetChanged();
        mView.setNumberOfSelectedPictures(mMultiSelectUtils.getSelectedItemsCount());
    }

    private void deletePhotos() {
        List<ImageItem> items = mMultiSelectUtils.getCheckedItems();
        TaskRunnerViewModel taskRunnerViewModel = mModel.getDeleteTaskRunnerViewModel();
        taskRunnerViewModel.run(new DeletePhotosCallable(items));
    }

    private String getString(@StringRes int res) {
        return mView.getContext().getString(res);
    }

    private String getString(@StringRes int res, Object... param) {
        return mView.getContext().getString(res, param);
    }

    /**
     * Maps the delete runner to dialog PD_DELETE: true from isLoading sets the message and shows
     * the dialog, false hides it. Each progress update sets both the value and the max.
     */
    private void initializeDeleteTask() {
        TaskRunnerViewModel taskRunnerViewModel = mModel.getDeleteTaskRunnerViewModel();

        taskRunnerViewModel
                .getIsLoading()
                .observe(mView.getLifeCycleOwner(), isLoading -> {
                    if (isLoading) {
                        mView.setProgressContent(PD_DELETE, getString(R.string.msg_deleting_picture));
                        mView.showProgress(PD_DELETE);
                    } else {
                        mView.hideProgress(PD_DELETE);
                    }
                });

        taskRunnerViewModel
                .getProgressInfo()
                .observe(mView.getLifeCycleOwner(), info -> {
                    mView.setProgress(PD_DELETE, info.getProgress());
                    mView.setProgressMax(PD_DELETE, info.getTotal());
                });

        taskRunnerViewModel
                .getResult()
                .observe(mView.getLifeCycleOwner(), info -> {
                    // The result message is formatted with the progress and total counts, for
                    // example 3 and 5 when three of five photos were processed.
                    onTaskCompleted(getString(R.string.msg_deleted_result,
                            info.getProgress(),
                            info.getTotal()));
                });
    }

    private void initializeExportTask() {
        TaskRunnerViewModel taskRunnerViewModel = mModel.getExportTaskRunnerViewModel();

        taskRunnerViewModel
                .getIsLoading()
                .observe(mView.getLifeCycleOwner(), isLoading -> {
                    if (isLoading) {
                        mView.setProgressContent(PD_EXPORT,
                                getString(R.string.msg_exporting_picture));
                        mView.showProgress(PD_EXPORT);
                    } else {
                        mView.hideProgress(PD_EXPORT);
                    }
                });

        taskRunnerViewModel
                .getProgressInfo()
                .observe(mView.getLifeCycleOwner(), info -> {
                    mView.setProgress(PD_EXPORT, info.getProgress());
                    mView.setProgressMax(PD_EXPORT, info.getTotal());
                });

        // The export result carries the target path and storage type as extras, read with
        // ExportAlbumCallable's keys.
        taskRunnerViewModel
                .getResult()
                .observe(mView.getLifeCycleOwner(), info -> {
                    String path = info.getExtra(ExportAlbumCallable.EXTRA_ALBUM_PATH);
                    String type = info.getExtra(ExportAlbumCallable.EXTRA_STORAGE_TYPE);

                    onTaskCompleted(getString(R.string.msg_exported_result,
                            info.getProgress(),
                            info.getTotal(),
                            path));

                    // A media scan is requested only for the full-path storage type, and only
                    // after the result is shown. Any exception from the scan is logged at debug
                    // level and dropped.
                    if (type != null) {
                        try {
                            if (type.equals(ExportAlbumCallable.TYPE_FULL_PATH)) {
                                Utils.Media.sendScanMediaBroadcast(mView.getActivity(), path);
                            }
                        } catch (Exception e) {
                            Log.d(TAG, "initializeExportTask: " + e.getMessage());
                        }
                    }
                });
    }

    /**
     * Wires the move runner's loading, progress and result values to the view in the same way as
     * delete and export.
     */
    private void initializeMoveTask() {
        TaskRunnerViewModel taskRunnerViewModel = mModel.getMoveTaskRunnerViewModel();

        taskRunnerViewModel
                .getIsLoading()
                .observe(mView.getLifeCycleOwner(), isLoading -> {
                    if (isLoading) {
                        mView.setProgressContent(PD_EXPORT, getString(R.string.msg_exporting_picture));
                        mView.showProgress(PD_EXPORT);
                    } else {
                        mView.hideProgress(PD_EXPORT);
                    }
                });

        taskRunnerViewModel
                .getProgressInfo()
                .observe(mView.getLifeCycleOwner(), info -> {
                    mView.setProgress(PD_EXPORT, info.getProgress());
                    mView.setProgressMax(PD_EXPORT, info.getTotal());
                });

        taskRunnerViewModel
                .getResult()
                .observe(mView.getLifeCycleOwner(), info -> {
                    onTaskCompleted(getString(R.string.msg_move_result,
                            info.getProgress(),
                            info.getTotal()));
                });
    }

    private boolean isScopeStorage() {
        return StorageUtils.isScopedStorage(mView.getContext());
    }

    /**
     * Runs after every task result: reloads the grid, marks the view dirty, shows the message and
     * closes the action mode.
     */
    private void onTaskCompleted(String message) {
        mView.reloadPhotos();
        mView.markAsDirty();
        mView.promptResult(message);
        mView.removeActionMode();
    }

    /**
     * Toggles the item first so that the count shown reflects the new selection.
     */
    private void setChecked(View v, int position) {
        mMultiSelectUtils.toggleItem(v, position);
        mView.setNumberOfSelectedPictures(mMultiSelectUtils.getSelectedItemsCount());
    }
}
