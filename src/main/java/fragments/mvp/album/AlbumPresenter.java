/*
 * Connects the album screen's view to its model, turning user actions into folder operations and
 * task results into view updates. The constructor configures the model and then subscribes to
 * three LiveData sources: the folder list and the delete and export task runners. Each runner's
 * loading flag, progress and result drive a progress dialog chosen by an int id: 0 for delete and
 * 1 for export. Actions that open or add content go through a lock check that either posts them to
 * a Handler or asks for a password first. Lifecycle callbacks show, pause or remove banner ads
 * based on the license and welcome promo state.
 */
package fragments.mvp.album;

import android.content.ContentResolver;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.MenuItem;
import android.view.View;

import androidx.annotation.RequiresApi;
import androidx.lifecycle.Observer;

import com.obbemex.library.inapp.WelcomePromoManager;
import com.obbemex.photoLocker.Common;
import com.obbemex.photoLocker.MyLicenseMgr;
import com.obbemex.photoLocker.R;

import database.DbAdapter;

import encryption.v2.FileFormatEncryptionDelegator;

import folders.CFolder;

import fragments.mvp.album.runnable.AddFolderRunnable;
import fragments.mvp.album.runnable.ShowAlbumRunnable;
import fragments.mvp.album.runnable.StartPhotoGalleryRunnable;
import fragments.mvp.album.runnable.StartSettingRunnable;
import fragments.mvp.album.tasks.DeleteAlbumCallable;
import fragments.mvp.album.tasks.ExportAlbumCallable;
import fragments.mvp.album.tasks.ExportAlbumScopeStorageCallable;

import java.io.File;
import java.util.ArrayList;

import library.FileUtils;

import storage.scopedstorage.saf.document.DocumentFileWrapper;

import tasks.ProgressInfo;
import tasks.TaskRunnerViewModel;

import util.Utils;

public class AlbumPresenter implements IAlbumContract.IPresenter {
    /**
     * Left uninitialized, so it is 0; it only has to differ from PD_EXPORT so the view keeps the
     * two progress dialogs apart.
     */
    private static int PD_DELETE;
    private static int PD_EXPORT = 1;
    private final IAlbumContract.IView mView;
    private final IAlbumContract.IModel mModel;
    private Handler mHandler;
    private final WelcomePromoManager mPromoManager;

    public AlbumPresenter(IAlbumContract.IView view, IAlbumContract.IModel model) {
        mView = view;
        mModel = model;

        // The no-argument Handler binds to the Looper of the calling thread, so the presenter must
        // be created on a thread that has one, normally the main thread.
        mHandler = new Handler();
        mPromoManager = new WelcomePromoManager(mView.getContext());

        // The model is configured with the view's owner and context before any initializer reads
        // its task view models or folder list.
        mModel.configure(mView.getViewModelStoreOwner(), mView.getContext());

        initializeDeleteAlbumTaskViewModel();
        initializeExportAlbumTaskViewModel();
        initializeAlbumFolders();
    }

    private void initializeAlbumFolders() {
        // Each folder list the model publishes replaces the view's adapter contents. Observation
        // is tied to the view's lifecycle owner, so updates stop once that owner is destroyed.
        mModel.getFolders().observe(mView.getLifeCycleOwner(), new Observer<ArrayList<CFolder>>() {
            @Override
            public void onChanged(ArrayList<CFolder> folders) {
                mView.setAlbumAdapter(folders);
            }
        });
    }

    private void initializeDeleteAlbumTaskViewModel() {
        TaskRunnerViewModel vm = mModel.getDeleteTaskRunnerViewModel();

        vm.getIsLoading().observe(mView.getLifeCycleOwner(), (isLoading) -> {
            // The view's progress methods declare checked exceptions, and any failure here is
            // swallowed so a missing dialog cannot break the observer.
            try {
                if (isLoading) {
                    mView.setProgressTitle(PD_DELETE, getString(R.string.processing));
                    mView.setProgressContent(PD_DELETE, getString(R.string.msg_deleting_picture));
                    mView.showProgress(PD_DELETE);
                } else {
                    mView.hideProgress(PD_DELETE);
                }
            } catch (Exception ignore) { }
        });

        vm.getProgressInfo().observe(mView.getLifeCycleOwner(), (info) -> {
            try {
                mView.setProgress(PD_DELETE, info.getProgress());
                mView.setProgressMax(PD_DELETE, info.getTotal());
            } catch (Exception ignored) {  }
        });

        // The result carries a count of deleted items and the total. For example, 3 and 5 fill the
        // message as 3 of 5. The folder list is reloaded first so the removed album disappears.
        vm.getResult().observe(mView.getLifeCycleOwner(), (progressInfo) -> {
            mModel.refreshFolders();
            mView.promptResult(getString(R.string.msg_deleted_result, progressInfo.getProgress(), progressInfo.getTotal()));
        });
    }

    private void initializeExportAlbumTaskViewModel() {
        TaskRunnerViewModel vm = mModel.getExportTaskRunnerViewModel();

        vm.getIsLoading().observe(mView.getLifeCycleOwner(), (isLoading) -> {
            try {
                if (isLoading) {
                    mView.setProgressTitle(PD_EXPORT, getString(R.string.processing));
                    mView.setProgressContent(PD_EXPORT, getString(R.string.msg_exporting_picture));
                    mView.showProgress(PD_EXPORT);
                } else {
                    mView.hideProgress(PD_EXPORT);
                }
            } catch (Exception ignore) { }
        });

        vm.getProgressInfo().observe(mView.getLifeCycleOwner(), (info) -> {
            try {
                mView.setProgress(PD_EXPORT, info.getProgress());
                mView.setProgressMax(PD_EXPORT, info.getTotal());
            } catch (Exception ignored) { }
        });

        vm.getResult().observe(mView.getLifeCycleOwner(), new Observer<ProgressInfo>() {
            @Override
            public void onChanged(ProgressInfo progressInfo) {
                // The export task reports the destination path and storage type as extras. The
                // path goes into the result message and may also be passed to a media scan.
                String path = progressInfo.getExtra(ExportAlbumCallable.EXTRA_ALBUM_PATH);
                String type = progressInfo.getExtra(ExportAlbumCallable.EXTRA_STORAGE_TYPE);

                mView.promptResult(getString(R.string.msg_exported_result, progressInfo.getProgress(), progressInfo.getTotal(), path));
                mView.refresh();

                if (type == ExportAlbumCallable.TYPE_FULL_PATH)
                    Utils.Media.sendScanMediaBroadcast(mView.getActivity(), path);
            }
        });
    }

    @Override
    public void onAlbumClick(View view, int position) {
        // A position of -1 means the click no longer maps to an adapter row, which matches
        // RecyclerView.NO_POSITION, so it is ignored.
        if (position == -1)
            return;

        CFolder cFolder = (CFolder) mView.getAdapter().getItem(position);

        // Only the popup button opens the album menu. A tap anywhere else on the row opens the
        // gallery. Both paths go through the folder-lock check.
        if(view.getId() == R.id.button_popup) {
            runRunnableOrConfirmation(new ShowAlbumRunnable(cFolder, view, new ShowAlbumRunnable.Callback() {
                @Override
                public void onShowAlbum(View v, CFolder cFolder) {
                    mView.showAlbum(v, cFolder);
                }
            }));
        } else {
            runRunnableOrConfirmation(new StartPhotoGalleryRunnable(cFolder, (folder) -> {
                mView.startPhotoGallery(folder);
            }));
        }
    }

    @Override
    public void onAlbumDeleteConfirmed(CFolder folder) {
        // Deletion runs on the delete task runner, whose observers registered in the constructor
        // report progress and the final count.
        mModel.getDeleteTaskRunnerViewModel().run(new DeleteAlbumCallable(folder));
    }

    @Override
    public void onAlbumMenuOptionClick(CFolder cFolder, MenuItem item) {
        // Each of these three menu ids only opens a confirmation or prompt, and the real work
        // follows from the view's later callback. Any other id is ignored.
        switch (item.getItemId()) {
            case R.id.delete:
                mView.showDeleteAlbumConfirmation(cFolder);
                break;
            case R.id.rename:
                mView.promptRenameFolder(cFolder);
                break;
            case R.id.unhide:
                mView.promptSelectFolder(cFolder);
                break;
        }
    }

    @Override
    public void onCreateView(Bundle savedInstanceState) {
        mView.initializeGridView();

        // A full version removes ads. Otherwise ads load once the welcome promo has stopped.
        if (isFullVersion()) {
            mView.removeAdvertisement();
        } else if (mPromoManager.isPromoStop()) {
            mView.loadAdvertisement();
        }
    }

    @Override
    public void onDestroy() {
        mView.destroyBannerAdvertisement();
        mView.stopImageLoader();

        System.gc();
    }

    @Override
    public void onFloatingActionBarTap() {
        runRunnableOrConfirmation(new AddFolderRunnable(() -> { mView.promptAddFolder(); }));
    }

    @Override
    public void onFolderSelected(CFolder folder, String targetPath, boolean isDefault) {
        // The target directory is checked for write access before anything is saved or started. If
        // the check fails, the user gets a toast and no export runs.
        if(FileUtils.checkIfFolderWritable(targetPath)) {

            // save default
            if(isDefault) {
                // commit writes the preference synchronously, so the stored default location is in
                // place before the export starts.
                PreferenceManager.getDefaultSharedPreferences(mView.getContext())
                        .edit()
                        .putString("mDefaultLocation", targetPath)
                        .commit();
            }

            FileFormatEncryptionDelegator delegator = FileFormatEncryptionDelegator.getFileFormatEncryptionDelegator(mView.getContext());
            // The exported copy comes from the folder's on-disk path and goes through the format
            // delegator built for this context.
            mModel.getExportTaskRunnerViewModel().run(new ExportAlbumCallable(delegator, folder.getPath(), targetPath));
        } else {
            mView.toastFolderNotWritable();
        }
    }

    @Override
    @RequiresApi(api = Build.VERSION_CODES.N)
    public void onFolderSelected(CFolder folder, DocumentFileWrapper dest) {
        // This storage access framework variant needs a writable directory. It also passes the
        // content resolver and the external cache directory to the scoped-storage export task.
        if(dest.canWrite() && dest.isDirectory()) {
            Context context = mView.getContext();
            ContentResolver resolver = context.getContentResolver();
            File cacheDir = context.getExternalCacheDir();
            FileFormatEncryptionDelegator delegator = FileFormatEncryptionDelegator.getFileFormatEncryptionDelegator(context);
            mModel.getExportTaskRunnerViewModel().run(new ExportAlbumScopeStorageCallable(dest, delegator, resolver, cacheDir, folder.getPath()));
        } else {
            mView.toastFolderNotWritable();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Returns true only for the three ids handled here, so the host can pass any other item on
        // to other handlers.
        switch (item.getItemId()) {
            case R.id.setting:
                onShowSettings();
                return true;
            case R.id.help:
                mView.showHelp();
                return true;
            case R.id.upgrade:
                mView.showUpgradeDialog();
                return true;
        }
        return false;
    }

    @Override
    public void onPause() {
        mView.pauseBannerAdvertisement();
    }

    @Override
    public void onRefreshAlbums() {
        mModel.refreshFolders();
    }

    @Override
    public void onResume() {
        mView.resumeBannerAdvertisement();

        // Ads are removed for full-version users, and also while an enabled promo is still inside
        // its period.
        if(isFullVersion()
                || (mPromoManager.isPromoEnabled() && !mPromoManager.isPromotionPeriodOver()))
            mView.removeAdvertisement();

        mView.refresh();
    }

    @Override
    public void onShowSettings() {
        runRunnableOrConfirmation(new StartSettingRunnable(mView.getActivity(), mView.getSettingRequestCode()));
    }

    @Override
    public void renameFolder(CFolder cFolder, String newName) {
        DbAdapter db = DbAdapter.getSingleInstance();

        // A null name, or one equal to the current name, leaves everything unchanged.
        if(newName != null && !newName.equals(cFolder.getName())) {
            String newPath = Common.getFullPath(mView.getContext(), newName);

            if(!FileUtils.isFolderExists(newPath)) {
                File oldDir = new File(cFolder.getPath());
                File newDir = new File(newPath);

                // The directory is renamed on disk before the folder object and database row are
                // updated. If the rename fails, the stored path keeps matching the existing
                // directory.
                if(oldDir.renameTo(newDir)) {
                    cFolder.setName(newName);
                    cFolder.setPath(newPath);
                    db.saveFolder(cFolder);

                    mModel.refreshFolders();
                } else {
                    mView.toastRenameFailed();
                }
            } else {
                mView.toastFolderExists();
            }
        }
    }

    private String getString(int resId) {
        return mView.getContext().getString(resId);
    }

    private String getString(int resId, Object ... args) {
        // The varargs overload fills format placeholders in the resource string, as in the delete
        // and export result messages.
        return mView.getContext().getString(resId, args);
    }

    private boolean isFullVersion() {
        return MyLicenseMgr.isAppFullVersion(mView.getContext());
    }

    /**
     * When the "mLockFolder" preference is on, the action is passed to the password dialog.
     * Otherwise it is posted to the Handler, so it runs on a later turn of the looper rather than
     * inline.
     */
    private void runRunnableOrConfirmation(Runnable runnable) {
        if(AlbumUtils.isFolderLocked(mView.getContext())) {
            mView.showPasswordConfirmationDialog(runnable);
        } else {
            mHandler.post(runnable);
        }
    }
}
