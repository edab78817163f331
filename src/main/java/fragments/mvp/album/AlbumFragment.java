/*
 * Acts as the view half of the album screen: it builds widgets and dialogs, while the
 * AlbumPresenter created in onCreate decides what happens and calls back through the
 * IAlbumContract.IView methods here. Taps on the floating button, grid items, options menu and
 * album popup go to the presenter, as do the create-view, pause, resume and destroy lifecycle
 * steps. Two progress dialogs, for delete and export, are built in onCreate and picked by a
 * numeric id, so the presenter can drive them by number. On scoped storage, folder picking goes
 * out to a system directory picker, and mSelectedFolder holds the album until the result returns.
 */
package fragments.mvp.album;

import adapter.SpacingItemDecoration;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.LinearLayout;

import androidx.appcompat.widget.PopupMenu;
import androidx.documentfile.provider.DocumentFile;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.ViewModelStoreOwner;
import androidx.recyclerview.widget.GridLayoutManager;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.obbemex.photoLocker.AlbumContentsActivity;
import com.obbemex.photoLocker.MyFragment;
import com.obbemex.photoLocker.PhotoLockerActivity;
import com.obbemex.photoLocker.R;
import com.obbemex.photoLocker.ads.SandwichNativeAdsView;
import com.nostra13.iuniversalimageloader.core.ImageLoader;

import folders.CFolder;

import fragments.FolderAddDialog;
import fragments.FolderOptionDialog;
import fragments.HelpDialog;
import fragments.PasswordDialog;
import fragments.SystemAlbumFragment;

import java.util.ArrayList;
import java.util.Collections;

import library.ToastUtils;
import library.renderer.RenderFactory;
import library.renderer.RenderRecyclerViewAdapter;
import library.renderer.RenderViewHolder;

import renderer.AlbumContract;
import renderer.RendererType;

import storage.scopedstorage.saf.FileIntent;
import storage.scopedstorage.saf.document.DocumentFileWrapper;

import ui.MyRecyclerView;

import util.DialogHelper;
import util.MDialogHelper;
import util.UpgradeHelper;

public class AlbumFragment extends MyFragment implements IAlbumContract.IView, RenderViewHolder.RenderClickListener {

    /**
     * Passed to the host activity in startPhotoGallery, so the result of the album contents screen
     * is delivered to the activity.
     */
    public static final int START_PHOTO_CONTENTS_CODE = 999;
    /**
     * Handed out by getSettingRequestCode; onActivityResult treats this code as a return from
     * settings.
     */
    private static final int START_SETTING_CONTENTS_CODE = 998;
    /**
     * Request code for the directory picker started in promptSelectFolder.
     */
    private static final int SELECT_FOLDER = 1000;
    /**
     * Ids accepted by getProgressDialog and by every progress method that takes a which argument.
     */
    public static final int PD_DELETE = 0;
    public static final int PD_EXPORT = 1;
    private static final String TAG = AlbumFragment.class.getSimpleName();
    private static final String TAG_CPD = "CONFIRMATION_PASSWORD_DIALOG";
    private static final String TAG_HELP = "TAG_HELP";
    private static final String TAG_ALBUM_ADD = "TAG_ALBUM_ADD";
    private static final String TAG_RENAME_FOLDER = "TAG_RENAME_FOLDER";

    private MyRecyclerView albumGrid;
    private FloatingActionButton fabAdd;
    private View mView;

    private IAlbumContract.IPresenter mPresenter;
    private RenderRecyclerViewAdapter adapter;
    private RenderFactory mRenderFactory;

    private SystemAlbumFragment.RetainedFragment mWorkFragment;
    private MaterialDialog deleteProgressDialog;
    private MaterialDialog exportProgressDialog;
    private ImageLoader imageLoader;

    private PasswordDialog cpd;
    private FolderOptionDialog fd;
    private FolderAddDialog fad;

    private LinearLayout adsContainer;
    private SandwichNativeAdsView adView;
    /**
     * Album waiting for a directory picker result: set in promptSelectFolder and read in
     * onActivityResult.
     */
    private CFolder mSelectedFolder;


    /**
     * Maps a progress id to its dialog; any id other than PD_DELETE or PD_EXPORT throws, and the
     * progress methods below pass that exception on to their caller.
     */
    private MaterialDialog getProgressDialog(int which) throws Exception {
        MaterialDialog dialog;
        switch (which) {
            case PD_DELETE:
                dialog = deleteProgressDialog;
                break;
            case PD_EXPORT:
                dialog = exportProgressDialog;
                break;
            default:
                throw new Exception("No such Id");
        }
        return dialog;
    }

    @Override
    public void destroyBannerAdvertisement() {
        if (adView != null) {
            adView.destroy();
        }
    }

    @Override
    public RenderRecyclerViewAdapter getAdapter() {
        return adapter;
    }

    @Override
    public void hideProgress(int which) throws Exception {
        MaterialDialog dialog = getProgressDialog(which);
        dialog.dismiss();
    }

    @Override
    public void initializeGridView() {
        int numOfCols = getResources().getInteger(R.integer.album_cols);
        int spacing = getResources().getDimensionPixelSize(R.dimen.album_spacing);
        albumGrid.addItemDecoration(new SpacingItemDecoration(numOfCols, spacing, true));
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), numOfCols);
        albumGrid.setLayoutManager(gridLayoutManager);

        mRenderFactory = new RenderFactory();
        mRenderFactory.register(RendererType.FOLDER_TYPE, new AlbumContract.Creator());
        boolean isFolderLocked = AlbumUtils.isFolderLocked(getContext());
        adapter = new RenderRecyclerViewAdapter(getActivity(), Collections.emptyList(), mRenderFactory);
        adapter.setListener(this);
        adapter.addExtra(AlbumContract.LOADER, imageLoader);
        adapter.addExtra(AlbumContract.IS_FOLDER_LOCKED, isFolderLocked);


        // A ViewStub leaves the layout once it is inflated, so on a later call findViewById
        // returns null and the existing empty view stays in place.
        ViewStub emptyStub = (ViewStub) mView.findViewById(R.id.empty);
        if (emptyStub != null) {
            View emptyView = emptyStub.inflate();
            albumGrid.setEmptyView(emptyView);
        }
        albumGrid.setAdapter(adapter);
    }

    @Override
    public void loadAdvertisement() {
        // Nothing happens once removeAdvertisement has cleared adView.
        if (adView == null) {
            return;
        }
        adView.setVisibility(View.VISIBLE);
        adView.load();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            // Settings may change whether folders are locked, so the options menu is rebuilt and
            // the adapter's lock extra is read again.
            case START_SETTING_CONTENTS_CODE:
                if (getActivity() != null && getActivity() instanceof PhotoLockerActivity) {
                    ((PhotoLockerActivity) getActivity()).supportInvalidateOptionsMenu();
                    adapter.addExtra(AlbumContract.IS_FOLDER_LOCKED, AlbumUtils.isFolderLocked(getContext()));
                }
                break;
            case SELECT_FOLDER:
                // The picked tree is used only when an album is pending, the result is OK, a URI
                // came back and the API level is 24 or higher; any other result is dropped.
                if (mSelectedFolder != null) {
                    if (resultCode == Activity.RESULT_OK) {
                        Uri pathUri = data.getData();
                        if (pathUri != null) {
                            if (Build.VERSION.SDK_INT >= 24) {
                                DocumentFile documentFile = DocumentFile.fromTreeUri(getContext(), pathUri);
                                DocumentFileWrapper wrapper = new DocumentFileWrapper(documentFile);
                                mPresenter.onFolderSelected(mSelectedFolder, wrapper);
                            }
                        }
                    }
                }
                break;
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        imageLoader = ImageLoader.getInstance(getActivity());
        deleteProgressDialog = MDialogHelper.getBuilder(getActivity())
                .progress(false, 100, true)
                .build();

        exportProgressDialog = MDialogHelper.getBuilder(getActivity())
                .progress(false, 100, true)
                .build();
        mPresenter = new AlbumPresenter(this, new AlbumModel());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_albums, container, false);
        albumGrid = (MyRecyclerView) mView.findViewById(R.id.albumGrid);
        fabAdd = (FloatingActionButton) mView.findViewById(R.id.fab_add);
        adsContainer = (LinearLayout) mView.findViewById(R.id.rootView);
        adView = (SandwichNativeAdsView) mView.findViewById(R.id.adView);
        mPresenter.onCreateView(savedInstanceState);

        if (fabAdd != null) {
            fabAdd.setOnClickListener(view -> mPresenter.onFloatingActionBarTap());
        }

        return mView;
    }

    @Override
    public void onDestroy() {
        mPresenter.onDestroy();
        super.onDestroy();
    }

    @Override
    public LifecycleOwner getLifeCycleOwner() {
        return this;
    }

    @Override
    public int getSettingRequestCode() {
        return START_SETTING_CONTENTS_CODE;
    }


    @Override
    public ViewModelStoreOwner getViewModelStoreOwner() {
        return this;
    }

    @Override
    public void onItemClick(View view, int position) {
        mPresenter.onAlbumClick(view, position);
    }

    @Override
    public boolean onItemLongClick(View view, int position) {
        return false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return mPresenter.onOptionsItemSelected(item) || super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        mPresenter.onPause();
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        mPresenter.onResume();
    }

    @Override
    public void pauseBannerAdvertisement() {
        if (adView != null) {
            adView.pause();
        }
    }

    @Override
    public void promptAddFolder() {
        // Removes any earlier add dialog under this tag so that only one is shown.
        removeFragmentByTag(TAG_ALBUM_ADD);
        FolderAddDialog dialog = new FolderAddDialog(FolderAddDialog.MODE.SAVE_MODE);
        // The dialog creates the album itself; the list reloads once it is saved.
        dialog.setOnFinishListener(new FolderAddDialog.onFinish() {
            @Override public void onFinishCalled() { }
            @Override public void onFinishCalled(String path) { }
            @Override public void onFinishFolderName(String name) { }
            @Override public void onFinishCalled(String path, long id) { refresh(); }
        });
        dialog.show(getActivity().getSupportFragmentManager(), TAG_ALBUM_ADD);
    }

    @Override
    public void promptRenameFolder(CFolder folder) {
        fad = new FolderAddDialog(FolderAddDialog.MODE.GET_MODE, folder.getName());
        fad.setOnFinishListener(new FolderAddDialog.onFinish() {
            @Override
            public void onFinishCalled() {

            }

            @Override
            public void onFinishCalled(String path) {

            }

            @Override
            public void onFinishFolderName(String name) {
                mPresenter.renameFolder(folder, name);
                fad.dismiss();
            }

            @Override
            public void onFinishCalled(String path, long id) {

            }
        });
        fad.show(getActivity().getSupportFragmentManager(), TAG_RENAME_FOLDER);
    }

    @Override
    public void promptResult(String message) {
        MaterialDialog.Builder builder = MDialogHelper.getBuilder(getActivity());
        builder.iconRes(R.drawable.ic_about).title(R.string.result);
        builder.content(message);
        builder.positiveText(R.string.done);

        builder.callback(new MaterialDialog.ButtonCallback() {
            @Override
            public void onPositive(MaterialDialog dialog) {
                super.onPositive(dialog);
            }
        });

        builder.show();
    }

    @Override
    public void promptSelectFolder(CFolder folder) {
        if (isScopeStorage()) {
            mSelectedFolder = folder;
            Intent intent = FileIntent.openDir(null);
            startActivityForResult(intent, SELECT_FOLDER);
        } else {
            fd = new FolderOptionDialog();
            fd.setDialogListener((name, option) -> mPresenter.onFolderSelected(folder, name, option));
            fd.show(getActivity().getSupportFragmentManager(), "fd");
        }
    }

    @Override
    public void refresh() {
        mPresenter.onRefreshAlbums();
    }

    @Override
    public void removeAdvertisement() {
        if (adView != null) {
            adsContainer.removeView(adView);
            adView = null;
        }
    }

    @Override
    public void resumeBannerAdvertisement() {
        if (adView != null) {
            adView.resume();
        }
    }

    @Override
    public void setAlbumAdapter(ArrayList<CFolder> folders) {
        adapter.changeData(AlbumUtils.toItemRenderer(folders));
    }

    @Override
    public void setProgress(int which, int progress) throws Exception {
        MaterialDialog dialog = getProgressDialog(which);
        dialog.setProgress(progress);
    }

    @Override
    public void setProgressContent(int which, String content) throws Exception {
        MaterialDialog dialog = getProgressDialog(which);
        dialog.setContent(content);
    }

    @Override
    public void setProgressMax(int which, int max) throws Exception {
        MaterialDialog dialog = getProgressDialog(which);
        dialog.setMaxProgress(max);
    }

    @Override
    public void setProgressTitle(int which, String title) throws Exception {
        MaterialDialog dialog = getProgressDialog(which);
        dialog.setTitle(title);
    }

    @Override
    public void showAlbum(View v, CFolder album) {
        PopupMenu popup = new PopupMenu(getActivity(), v);
        MenuInflater inflater = popup.getMenuInflater();
        inflater.inflate(R.menu.album_menu, popup.getMenu());

        popup.setOnMenuItemClickListener(item -> {
            mPresenter.onAlbumMenuOptionClick(album, item);
            return false;
        });
        popup.show();
    }

    @Override
    public void showDeleteAlbumConfirmation(CFolder folder) {
        DialogHelper.promptQuestionDialog(getActivity(), R.string.delete_confirmation, R.string.delete_confirmation_ask
                , R.string.cancel, R.string.delete,
                isOk -> {
                    if (isOk) {
                        mPresenter.onAlbumDeleteConfirmed(folder);
                    }
                });
    }

    @Override
    public void showHelp() {
        removeFragmentByTag(TAG_HELP);
        HelpDialog dialog = new HelpDialog(false);
        dialog.show(getActivity().getSupportFragmentManager(), TAG_HELP);
    }

    @Override
    public void showPasswordConfirmationDialog(Runnable runnable) {
        removeFragmentByTag(TAG_CPD);
        cpd = PasswordDialog.newInstance(PasswordDialog.MODE.VERIFY_MODE, 1L);
        cpd.setRunnable(runnable);
        cpd.show(getActivity().getSupportFragmentManager(), TAG_CPD);
    }

    @Override
    public void showProgress(int which) throws Exception {
        MaterialDialog dialog = getProgressDialog(which);
        dialog.show();
    }

    @Override
    public void showSettings() {
        mPresenter.onShowSettings();
    }

    @Override
    public void showStealthMode() {
        UpgradeHelper.showStealthMode(getActivity());
    }

    @Override
    public void showUpgradeDialog() {
        UpgradeHelper.showUpgradeScreen(getActivity());
    }

    @Override
    public void startAddFolder() {
        mPresenter.onFloatingActionBarTap();
    }

    @Override
    public void startPhotoGallery(CFolder album) {
        Intent pgIntent = new Intent(getActivity(), AlbumContentsActivity.class);
        pgIntent.putExtra("_id", album.getId());
        pgIntent.putExtra("name", album.getName());
        pgIntent.putExtra("path", album.getPath());
        getActivity().startActivityForResult(pgIntent, START_PHOTO_CONTENTS_CODE);
    }

    @Override
    public void stopImageLoader() {
        imageLoader.stop();
    }

    @Override
    public void toastFolderExists() {
        ToastUtils.show(getActivity(), getString(R.string.err_folder_exists));
    }

    @Override
    public void toastFolderNotWritable() {
        ToastUtils.show(getActivity(), R.string.err_folder_not_writable);
    }

    @Override
    public void toastRenameFailed() {
        ToastUtils.show(getActivity(), getString(R.string.err_rename_fail));
    }
}
