/*
 * Fragment that shows albums in a grid and acts as the view for AlbumsPresenter. It reloads albums
 * on every resume and passes the list to a renderer adapter. Item clicks, menu choices and popup
 * actions become presenter calls such as rename, unhide and delete. Opening an album, its options,
 * settings or the add dialog is wrapped in a Runnable and sent through runWithFolderLock, which
 * either posts it or hands it to a password dialog. Progress callbacks from the presenter drive
 * one ProgressDialogHelper, which onCreate creates before any show, update or dismiss can arrive.
 */
package com.obbemex.photoLocker.mvp.albums;

import adapter.SpacingItemDecoration;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.PopupMenu;
import androidx.recyclerview.widget.GridLayoutManager;

import butterknife.BindDimen;
import butterknife.BindInt;
import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.afollestad.materialdialogs.MaterialDialog;
import com.obbemex.libraries.CountDownBannerView;
import com.obbemex.photoLocker.AlbumContentsActivity;
import com.obbemex.photoLocker.R;
import com.obbemex.photoLocker.SettingsActivity;
import com.obbemex.photoLocker.ads.SandwichNativeAdsView;
import com.obbemex.photoLocker.mvp.albums.repository.AlbumsRepository;
import com.obbemex.photoLocker.mvp.base.BasePresenterFragment;
import com.nostra13.iuniversalimageloader.core.ImageLoader;

import database.DbAdapter;

import folders.CFolder;

import fragments.FolderAddDialog;
import fragments.FolderOptionDialog;
import fragments.HelpDialog;
import fragments.PasswordDialog;

import java.util.Collections;
import java.util.List;

import library.ToastUtils;
import library.renderer.BaseItemRenderer;
import library.renderer.RenderFactory;
import library.renderer.RenderRecyclerViewAdapter;
import library.renderer.RenderViewHolder;

import renderer.AlbumContract;
import renderer.RendererType;

import ui.MyRecyclerView;

import util.DialogHelper;
import util.MDialogHelper;
import util.UpgradeHelper;

/**
 * All album actions that need the folder lock go through runWithFolderLock, so each can require a
 * password first.
 */
public class AlbumsFragment extends BasePresenterFragment<AlbumsPresenter> implements IAlbumsContract.View, RenderViewHolder.RenderClickListener {


    /**
     * Fragment tag for the password dialog; runWithFolderLock passes it to removeFragmentIfExist
     * before showing a new dialog, so earlier prompts do not stack.
     */
    private static final String CPD_TAG = "cpd";
    /**
     * Public, so the hosting activity can match this code, since StartPhotoGalleryRunnable starts the
     * activity from there.
     */
    public static final int START_PHOTO_CONTENTS_CODE = 999;
    /**
     * The settings screen is started from the fragment itself, not the activity, so its result is
     * routed back to this fragment rather than to the host activity.
     */
    private static final int START_SETTING_CONTENTS_CODE = 998;
    /**
     * onAttach passes this tag and TAG_RENAME_FOLDER to removeFragmentIfExist, so unhide and
     * rename dialogs held by the fragment manager from an earlier instance are cleared.
     */
    private static final String TAG_FD = "fd";
    private static final String TAG_RENAME_FOLDER = "TAG_RENAME_FOLDER";
    private static final String TAG_ALBUM_ADD = "TAG_ALBUM_ADD";
    private static final String TAG_HELP = "TAG_HELP";
    private static final String TAG_RETAINED_FRAGMENT = "work";

    private static final int HELP_DIALOG_ID = 1234;
    /**
     * ButterKnife fills the view and resource fields in onCreateView and unbind nulls the view
     * fields in onDestroyView, so the views are valid only between those two calls.
     */
    @BindView(R.id.albumGrid)
    MyRecyclerView recyclerView;
    @BindView(R.id.empty)
    ViewStub emptyViewStub;

    @BindView(R.id.rootView)
    LinearLayout rootView;
    @BindDimen(R.dimen.album_spacing)
    int gridSpacing;
    /**
     * One column count feeds both the spacing decoration and the GridLayoutManager span count, so
     * spacing and layout agree.
     */
    @BindInt(R.integer.album_cols)
    int gridColumns;

    @BindView(R.id.adView)
    SandwichNativeAdsView adView;
    private Unbinder unbinder;

    /**
     * Holds the current rename dialog so its finish callback can dismiss it; each showRenameDialog
     * call replaces it.
     */
    private FolderAddDialog mFad;
    private ImageLoader mImageLoader;
    /**
     * Created with the Looper of the thread that builds the fragment. Posting unlocked actions to
     * it runs them after the current click handling has returned.
     */
    private Handler handler = new Handler();
    private View mView;
    /**
     * Created in onCreate; dismissProgressBar, setMaxProgress, updateProgressBar and
     * showProgressBar all go through this one helper.
     */
    private ProgressDialogHelper mDialogHelper;

    @BindView(R.id.promo_banner)
    CountDownBannerView promoBanner;

    private RenderRecyclerViewAdapter adapter;

    /**
     * Reads the mLockFolder preference, which counts as false when unset. When false, the runnable
     * is posted to the handler. When true, the runnable is handed to a verify-mode PasswordDialog
     * instead of running here.
     */
    private void runWithFolderLock(Runnable runnable) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        if (preferences.getBoolean("mLockFolder", false)) {
            removeFragmentIfExist(CPD_TAG);

            PasswordDialog cpd = PasswordDialog.newInstance(
                    PasswordDialog.MODE.VERIFY_MODE, 1L);
            cpd.setRunnable(runnable);
            showDialog(cpd, CPD_TAG);
        } else
            handler.post(runnable);
    }


    /**
     * Opens the album contents screen for one folder and passes its id, name and path as extras.
     * It is started through the activity with START_PHOTO_CONTENTS_CODE.
     */
    public class StartPhotoGalleryRunnable implements Runnable {

        private CFolder folder;

        public StartPhotoGalleryRunnable(CFolder folder) {
            this.folder = folder;
        }

        @Override
        public void run() {
            Intent intent = new Intent(getActivity(), AlbumContentsActivity.class);
            intent.putExtra("_id", folder.getId());
            intent.putExtra("name", folder.getName());
            intent.putExtra("path", folder.getPath());
            getActivity().startActivityForResult(intent,START_PHOTO_CONTENTS_CODE);
        }
    }

    /**
     * Shows a fresh FolderAddDialog made with its default constructor, after removing any dialog
     * still held under TAG_ALBUM_ADD.
     */
    public class AddFolderRunnable implements Runnable {
        @Override
        public void run() {
            removeFragmentIfExist(TAG_ALBUM_ADD);
            showDialog(new FolderAddDialog(), TAG_ALBUM_ADD);
        }
    }

    public class ShowSettingRunnable implements Runnable {
        @Override
        public void run() {
            // Uses START_SETTING_CONTENTS_CODE so a result from the settings screen can be told
            // apart from other requests.
            Intent settingsActivity = new Intent(getActivity(), SettingsActivity.class);
            startActivityForResult(settingsActivity, START_SETTING_CONTENTS_CODE);

        }
    }

    /**
     * Keeps the clicked view so the options popup is anchored at the button that was pressed once
     * the lock check passes.
     */
    public class ShowAlbumRunnable implements Runnable {
        private CFolder folder;
        private View view;

        public ShowAlbumRunnable(CFolder folder, View view) {
            this.folder = folder;
            this.view = view;

        }

        @Override
        public void run() {
            showOptions(view, folder);
        }
    }

    @Override
    public void dismissProgressBar() {
        mDialogHelper.dismiss();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Runs before the view exists, so dialogs left over from an earlier instance are gone before
     * new ones can be shown under the same tags.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        removeFragmentIfExist(TAG_FD);
        removeFragmentIfExist(TAG_RENAME_FOLDER);
    }

    /**
     * Turns on the options menu so help, settings and upgrade reach onOptionsItemSelected. The
     * image loader and progress helper are created here because onCreateView and the presenter
     * callbacks use them later.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        mImageLoader = ImageLoader.getInstance(getActivity());
        mDialogHelper = new ProgressDialogHelper(getContext());
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_albums, container, false);
        // Binding must come first: it fills gridColumns and gridSpacing, and without it the span
        // count would be 0, which GridLayoutManager rejects with an exception.
        unbinder = ButterKnife.bind(this, mView);
        recyclerView.addItemDecoration(new SpacingItemDecoration(gridColumns, gridSpacing, true));
        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), gridColumns));
        // The adapter starts with an empty list and a factory that knows only the folder renderer
        // type. Real data arrives through showAlbums after the presenter loads.
        adapter = new RenderRecyclerViewAdapter(getActivity(), Collections.emptyList(), new RenderFactory()
                .register(RendererType.FOLDER_TYPE, new AlbumContract.Creator()));
        adapter.setListener(this);
        adapter.addExtra("image_loader", mImageLoader);
        // The is_folder_locked extra is set to false here, whatever the mLockFolder preference
        // says.
        adapter.addExtra("is_folder_locked", false);

        // The stub is inflated here on each view creation, and the result becomes the list's empty
        // view.
        if (emptyViewStub != null)
            recyclerView.setEmptyView(emptyViewStub.inflate());

        recyclerView.setAdapter(adapter);
        return mView;
    }

    @Override
    public void onDestroy() {
        // Stops the image loader before the fragment is torn down, then asks the runtime for a
        // garbage collection.
        mImageLoader.stop();
        super.onDestroy();
        System.gc();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // unbind throws IllegalStateException on a second call, so this must run once for each
        // onCreateView.
        unbinder.unbind();
    }

    @Override
    public boolean onItemLongClick(View view, int position) {
        // Long clicks are not handled; returning false leaves the event unconsumed.
        return false;
    }

    @Override
    public void onItemClick(View view, int position) {

        // -1 is RecyclerView's NO_POSITION, for example a click on an item that is being removed,
        // and it is ignored.
        if (position == -1) return;

        // The cast relies on every item being a folder, matching the single FOLDER_TYPE renderer
        // registered in onCreateView.
        CFolder folder = (CFolder) adapter.getItem(position);

        // The popup button opens the options menu and any other view in the item opens the album.
        // Both go through the folder lock.
        switch (view.getId()) {
            case R.id.button_popup:
                runWithFolderLock(new ShowAlbumRunnable(folder, view));
                break;
            default:
                runWithFolderLock(new StartPhotoGalleryRunnable(folder));
                break;
        }
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Help opens straight away, while settings go through the folder lock. The superclass
        // still receives every item, and its result is returned.
        switch (item.getItemId()) {
            case R.id.help:
                showHelp();
                break;
            case R.id.setting:
                showSettings();
                break;
            case R.id.upgrade: {
                showUpgrade();
            }
            break;

        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads albums on every resume, so changes made in album contents or settings show on
        // return. It passes the same true argument as refresh.
        mActionsListener.loadAlbums(true);
    }

    @Override
    public void refresh() {
        mActionsListener.loadAlbums(true);
    }

    @Override
    public void selectAlbumToUnhide(final CFolder folder) {
        // Asks for a destination, then forwards the folder, the chosen path and the internal flag
        // to the presenter. It is shown under TAG_FD, which onAttach clears.
        final FolderOptionDialog fod = new FolderOptionDialog();
        fod.setDialogListener(new FolderOptionDialog.DialogListener() {
            @Override
            public void onPositiveButtonClick(String path, boolean isInternal) {
                mActionsListener.unhideAlbum(folder, path, isInternal);
            }
        });
        fod.show(getActivity().getSupportFragmentManager(), TAG_FD);
    }

    @Override
    public void setMaxProgress(int max) {
        mDialogHelper.setMaxProgress(max);
    }

    @Override
    public void showAddAlbumDialog() {
        // Adding an album goes through the folder lock, like opening one.
        runWithFolderLock(new AddFolderRunnable());
    }

    @Override
    public void showAlbums(List<BaseItemRenderer> albums) {
        // Replaces the adapter's data wholesale with the list from the presenter.
        adapter.changeData(albums);
    }

    @Override
    public void showDeleteAlbumDialogConfirmation(final CFolder folder) {
        // Deletion reaches the presenter only on the positive button; cancel does nothing.
        DialogHelper.promptQuestionDialog(getActivity(),
                R.string.delete_confirmation, R.string.delete_confirmation_ask, R.string.cancel, R.string.delete, new DialogHelper.OnDialogStatusChange() {
            @Override
            public void onStatusChange(boolean isPositive) {
                if (isPositive)
                    mActionsListener.deleteAlbum(folder);

            }
                });

    }

    @Override
    public void showHelp() {
        // Help is shown without the folder lock, after any earlier help dialog is removed.
        removeFragmentIfExist(TAG_HELP);
        showDialog(new HelpDialog(false), TAG_HELP);
    }

    @Override
    public void showOptions(View v, CFolder folder) {
        // Within this class it is called only from ShowAlbumRunnable, so the lock check has
        // already run. Each menu entry opens a further dialog rather than acting at once, and
        // returning false leaves the click unconsumed.
        PopupMenu popup = new PopupMenu(getActivity(), v);
        MenuInflater inflater = popup.getMenuInflater();
        inflater.inflate(R.menu.album_menu, popup.getMenu());
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.rename: {
                        showRenameDialog(folder);
                    }
                    break;
                    case R.id.unhide: {
                        selectAlbumToUnhide(folder);
                    }
                    break;
                    case R.id.delete: {
                        showDeleteAlbumDialogConfirmation(folder);
                    }
                    break;
                }
                return false;
            }
        });
        popup.show();
    }

    @Override
    public void showProgressBar() {
        mDialogHelper.show();
    }

    @Override
    public void showRenameDialog(final CFolder folder) {
        // Opens the add dialog in GET_MODE, prefilled with the current name. Renaming "Trips" to
        // "Trips", or a null result, never reaches the presenter. The dialog is dismissed either
        // way, and the other finish callbacks are left empty.
        mFad = new FolderAddDialog(FolderAddDialog.MODE.GET_MODE, folder.getName());
        mFad.setOnFinishListener(new FolderAddDialog.onFinish() {
            @Override
            public void onFinishFolderName(String name) {
                if (name != null && !name.equals(folder.getName()))
                    mActionsListener.renameAlbum(folder, name);
                mFad.dismiss();
            }

            @Override
            public void onFinishCalled(String name, long id) {

            }

            @Override
            public void onFinishCalled(String name) {

            }

            @Override
            public void onFinishCalled() {

            }
        });
        mFad.show(getActivity().getSupportFragmentManager(), TAG_RENAME_FOLDER);
    }

    @Override
    public void showResults(String message) {
        // Shows the presenter's message in a result dialog with a single Done button; the positive
        // callback only defers to the default.
        MaterialDialog.Builder builder = MDialogHelper.getBuilder(getActivity());
        builder.iconRes(R.drawable.ic_about);
        builder.title(R.string.result);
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
    public void showSettings() {
        // Settings open through the folder lock, so a locked app asks for the password first.
        runWithFolderLock(new ShowSettingRunnable());
    }

    @Override
    public void showStealthMode() {
        UpgradeHelper.showStealthMode(getActivity());
    }

    @Override
    public void showToasts(String text) {
        ToastUtils.show(getActivity(), text);
    }

    @Override
    public void showUpgrade() {
        UpgradeHelper.showUpgradeScreen(getActivity());
    }

    /**
     * Starts album creation in the presenter directly, with no folder lock, unlike
     * showAddAlbumDialog.
     */
    public void startAddFolder() {
        mActionsListener.addNewAlbums();
    }

    @Override
    public void updateProgressBar(int currentProgress) {
        mDialogHelper.setProgress(currentProgress);
    }

    @Override
    protected AlbumsPresenter initializeActionsListener() {
        // Builds the presenter with this fragment's loader manager, a repository over the shared
        // DbAdapter instance, and this fragment as its view.
        return new AlbumsPresenter(getContext(), getLoaderManager(), new AlbumsRepository(DbAdapter.getSingleInstance()), this);
    }
}
