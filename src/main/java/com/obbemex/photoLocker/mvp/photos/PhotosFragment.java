/*
 * Shows one album's photos in a grid and lets the user take a picture, open photos in a viewer or
 * slide show, and multi-select photos to move, unhide or delete. The fragment acts as the view,
 * and it forwards the user's actions to its PhotosPresenter through mActionsListener. It holds the
 * album's name, path and folder id, which come from its arguments or saved state. It also keeps an
 * AppState value that it sets when control passes to the camera, the viewer or an interstitial ad,
 * and that state is saved across recreation. Ads are shown only when the app is not the full
 * version, with an interstitial gated by counters kept in the default SharedPreferences.
 */
package com.obbemex.photoLocker.mvp.photos;

import adapter.SpacingItemDecoration;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.ActionMode;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;

import butterknife.BindDimen;
import butterknife.BindInt;
import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.afollestad.materialdialogs.MaterialDialog;
import com.obbemex.photoLocker.MyLicenseMgr;
import com.obbemex.photoLocker.PhotoViewActivity;
import com.obbemex.photoLocker.R;
import com.obbemex.photoLocker.ads.AdmobAdCallback;
import com.obbemex.photoLocker.ads.SandwichNativeAdsView;
import com.obbemex.photoLocker.ads.multi.MultiAdsInterstitialV2;
import com.obbemex.photoLocker.mvp.albums.ProgressDialogHelper;
import com.obbemex.photoLocker.mvp.base.BasePresenterFragment;
import com.obbemex.photoLocker.mvp.base.LoaderProgressHandler;
import com.obbemex.photoLocker.mvp.base.LoadingProgress;
import com.obbemex.photoLocker.mvp.utils.NavigationUtils;
import com.obbemex.photoLocker.mvp.utils.OrientationUtils;
import com.obbemex.photoLocker.mvp.utils.UriUtils;
import com.obbemex.photoLocker.repository.AlbumRepository;
import com.nostra13.iuniversalimageloader.core.ImageLoader;

import encryption.v2.FileFormatEncryptionDelegator;

import folders.CFolder;

import fragments.FolderAddDialog;
import fragments.FolderOptionDialog;
import fragments.SystemFolderSelectDialog;

import java.io.File;
import java.util.Collections;
import java.util.List;

import library.FileUtils;
import library.ToastUtils;
import library.renderer.BaseItemRenderer;
import library.renderer.RenderFactory;
import library.renderer.RenderMultiSelectRecyclerViewAdapter;
import library.renderer.RenderViewHolder;

import renderer.PhotoContract;
import renderer.RendererType;

import ui.MyRecyclerView;

import util.DialogHelper;
import util.MDialogHelper;
import util.Utils;

public class PhotosFragment extends BasePresenterFragment<PhotosPresenter>
        implements IPhotosContract.View, LoadingProgress {
    /**
     * Bundle keys shared by newInstance, onCreate and onSaveInstanceState, so restored state and
     * arguments are read the same way.
     */
    public static final String EXTRA_FOLDER_ID = "folder_id";
    public static final String EXTRA_ALBUM_NAME = "album_name";
    public static final String EXTRA_ALBUM_PATH = "album_path";
    public static final String EXTRA_PICTURE_MODE = "com.obbemex.photolocker.PhotoFragment.pictureMode";
    public static final String EXTRA_IMAGE_URI = "imageUri";
    public static final int RC_SELECT_IMAGE_ACTIVITY = 998;
    /**
     * Together with INIT_ELAPSED_TIME, sets the interstitial threshold used in isElapsedTimeOver:
     * INIT_ELAPSED_TIME plus multiplier times this value.
     */
    public static final long MAX_ELAPSED_TIME = 10000;
    public static final long INIT_ELAPSED_TIME = 5000;
    /**
     * Request codes that onActivityResult switches on to tell the viewer, camera and interstitial
     * results apart.
     */
    private static final int RC_VIEW_IMAGE = 997;
    private static final int RC_CAPTURE_IMAGE_ACTIVITY = 200;
    private static final int RC_START_INTERSTITIAL_INTENT = 0xD4;

    /**
     * Fragment manager tags for this fragment's dialogs, which onAttach passes to
     * removeFragmentIfExist.
     */
    public static final String TAG_SYSTEM_FOLDER = "PF_SYSTEM_FOLDER";
    public static final String TAG_FOLDER_OPTION = "PF_FOLDER_OPTION";
    public static final String TAG_ADD_FOLDER = "PF_ADD_FOLDER";
    @BindInt(R.integer.photo_cols)
    int columns;
    @BindDimen(R.dimen.album_spacing)
    int spacing;

    @BindView(R.id.rootView)
    LinearLayout rootView;
    @BindView(R.id.albumGrid)
    MyRecyclerView photoGrid;
    @BindView(R.id.empty)
    ViewStub emptyStub;
    private ProgressDialogHelper mDialogHelper;
    private PhotoGalleryCallback mCallback;
    private RenderMultiSelectRecyclerViewAdapter mAdapter;
    private Unbinder unbinder;
    private FileFormatEncryptionDelegator mEnc;
    private ImageLoader imageLoader;
    private ActionMode mMode;
    private AlbumRepository mRepo;
    private String albumName;
    private long folderId;
    private String albumPath;
    private String thumbnailsPath;
    /**
     * Content URI of the MediaStore entry the camera writes into, created in showCamera and kept
     * in saved state so the capture result can still find it after recreation.
     */
    private Uri iUri;
    /**
     * Current screen state, restored in onCreate and written back in onSaveInstanceState.
     */
    private AppState mState;
    private View mEmptyView;
    private NavigationUtils mNavigator;
    private MultiAdsInterstitialV2 mInterstitial;
    private SandwichNativeAdsView adView;
    private SharedPreferences mSharedPreferences;

    /**
     * Compares the stored "elapsed_time" with a threshold that grows with the number of
     * interstitials already shown. For example, multiplier 0 gives 5000 + 0 * 10000 = 5000 and
     * multiplier 2 gives 25000. The comparison is strict, so a value equal to the threshold does
     * not count.
     */
    private boolean isElapsedTimeOver() {

        long elapsed_time = mSharedPreferences.getLong("elapsed_time", 0);
        int elapsed_time_multiplier = mSharedPreferences.getInt("elapsed_time_multiplier", 0);
        long max_elapsed_time = INIT_ELAPSED_TIME + elapsed_time_multiplier * MAX_ELAPSED_TIME;

        Log.d("MAX_ELAPSED", "max_elapsed_time:" + max_elapsed_time);

        return elapsed_time > max_elapsed_time;
    }

    /**
     * Destroys any previous interstitial before building a new one, so only one instance is held.
     * When playback is ready the state becomes ExitInterstitial.
     */
    private void initAds() {
        if (mInterstitial != null) {
            mInterstitial.destroy();
        }
        mInterstitial = new MultiAdsInterstitialV2(getActivity(), getString(R.string.facebook_native_interstitial_placement_id),
                getString(R.string.fb_test_device_id), getString(R.string.admob_mediation_interstitial_unit_id), "");

        mInterstitial.load(new MultiAdsInterstitialV2.Callback() {
            @Override
            public void onPlayBackReady() {
                setAppState(AppState.ExitInterstitial);
            }
        });
    }

    /**
     * Stores the album values as fragment arguments, which onCreate reads when there is no saved
     * state.
     */
    public static PhotosFragment newInstance(String albumName, String albumPath, long folderId) {
        Bundle bundle = new Bundle();
        bundle.putString(EXTRA_ALBUM_NAME, albumName);
        bundle.putString(EXTRA_ALBUM_PATH, albumPath);
        bundle.putLong(EXTRA_FOLDER_ID, folderId);

        PhotosFragment frag = new PhotosFragment();
        frag.setArguments(bundle);
        return frag;
    }

    @Override
    public void deleteSelection() {
        showDeleteConfirmation();
    }

    @Override
    public void dismissProgressDialog() {
        mDialogHelper.dismiss();
    }

    @Override
    public AppState getAppState() {
        return mState;
    }

    /**
     * Setting RESULT_OK on the host activity is how callers learn that the album's contents
     * changed.
     */
    @Override
    public void markAsDirty() {
        //if something changes, this mechanism
        //notifies the source list
        getActivity().setResult(Activity.RESULT_OK);
    }

    /**
     * Builds the adapter with an empty list and a factory that knows only the PHOTO renderer, then
     * asks for the real photos once the adapter is attached. mEmptyView is already set here
     * because onCreateView runs first.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        mDialogHelper = new ProgressDialogHelper(getContext());

        imageLoader = ImageLoader.getInstance(getActivity());
        mEnc = FileFormatEncryptionDelegator.getFileFormatEncryptionDelegator(getActivity());

        mNavigator = new NavigationUtils(getActivity());

        RenderFactory renderFactory = new RenderFactory();
        renderFactory.register(RendererType.PHOTO, new PhotoContract.Creator());

        mAdapter = new RenderMultiSelectRecyclerViewAdapter(getActivity(), Collections.EMPTY_LIST, renderFactory);

        mAdapter.setListener(new RenderViewHolder.RenderClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                //click action
                if (mMode == null) {
                    Bundle bundle = new Bundle();
                    bundle.putString(PhotoViewActivity.INTENT_ALBUM_PATH, albumPath);
                    bundle.putInt(PhotoViewActivity.INTENT_SELECTED_ITEM, position);
                    mNavigator.navigationToPhotoView(bundle, RC_VIEW_IMAGE);
                } else {
                    mActionsListener.setItemChecked(view, position);
                }
            }

            @Override
            public boolean onItemLongClick(View view, int position) {
                if (mMode == null) {
                    showActionMode();
                    mActionsListener.setItemChecked(view, position);
                }
                return false;
            }
        });

        photoGrid.setAdapter(mAdapter);
        photoGrid.setEmptyView(mEmptyView);
        mActionsListener.loadPhotos();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Every branch ends by setting a state. Capture always ends in CameraExit, whether it
        // succeeded or not. A return from the viewer becomes ViewImage, unless showAdsIfElapsed
        // then changes it.
        switch (requestCode) {
            case RC_CAPTURE_IMAGE_ACTIVITY:
                if (resultCode == Activity.RESULT_OK) {
                    // Orientation fixing and encryption run in FixOrientation off the click path.
                    // If the URI cannot be turned into a file, nothing is imported.
                    File image = UriUtils.convertImageUriToFile(iUri, getActivity());
                    if (image != null) {
                        new FixOrientation(getActivity(), image.getPath(), mEnc).execute();
                    }
                } else if (iUri != null) {
                    // A cancelled capture leaves the entry created in showCamera empty.
                    getActivity().getContentResolver().delete(iUri, null, null);
                }
                setAppState(AppState.CameraExit);
                break;

            case RC_VIEW_IMAGE: {
                if (resultCode == Activity.RESULT_OK) {
                    // The viewer reports RESULT_OK when something changed, so the grid is reloaded
                    // and the change is passed up to the host activity.
                    mActionsListener.loadPhotos();
                    markAsDirty();
                }
                setAppState(AppState.ViewImage);

                showAdsIfElapsed();
            }
            break;

            case RC_START_INTERSTITIAL_INTENT:
                setAppState(AppState.ExitInterstitial);
                break;

        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    /**
     * Reads preferences here so the ad counters are available before any result arrives. mCallback
     * stays null if the activity does not implement PhotoGalleryCallback, and ModeCallback checks
     * for that.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(activity);

        // Called for each dialog tag before the fragment is used again.
        removeFragmentIfExist(TAG_SYSTEM_FOLDER);
        removeFragmentIfExist(TAG_FOLDER_OPTION);
        removeFragmentIfExist(TAG_ADD_FOLDER);

        if (activity instanceof PhotoGalleryCallback)
            mCallback = (PhotoGalleryCallback) activity;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);

        mRepo = new AlbumRepository();

        // Saved state takes priority over the arguments. This works because onSaveInstanceState
        // writes the same album keys.
        Bundle bundle = savedInstanceState == null ? getArguments() : savedInstanceState;
        albumName = bundle.getString(EXTRA_ALBUM_NAME);
        albumPath = bundle.getString(EXTRA_ALBUM_PATH);
        folderId = bundle.getLong(EXTRA_FOLDER_ID);

        String appState = AppState.Idle.name();
        if (savedInstanceState != null) {
            appState = savedInstanceState.getString(EXTRA_PICTURE_MODE);
            iUri = savedInstanceState.getParcelable(EXTRA_IMAGE_URI);
        }
        // A missing saved state name falls back to Idle. valueOf throws on a name that is not an
        // AppState constant.
        mState = AppState.valueOf(appState == null ? AppState.Idle.name() : appState);
        thumbnailsPath = albumPath + "/.thumbs";
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.photo_menu, menu);
    }

    @Nullable
    @Override
    public android.view.View onCreateView(LayoutInflater inflater,
                                          @Nullable ViewGroup container,
                                          @Nullable Bundle savedInstanceState) {
        final android.view.View layout = inflater.inflate(R.layout.fragment_photos,
                container, false);

        // ButterKnife must bind before columns and the views are used below, because it fills the
        // bound fields.
        unbinder = ButterKnife.bind(this, layout);
        GridLayoutManager mLayoutManager = new GridLayoutManager(getActivity(), columns);

        photoGrid.setLayoutManager(mLayoutManager);
        photoGrid.addItemDecoration(new SpacingItemDecoration(columns, spacing, true));

        // The stub is inflated right away so the grid always has an empty view to show when there
        // are no photos.
        mEmptyView = emptyStub.inflate();
        ((TextView) mEmptyView.findViewById(R.id.text)).setText(R.string.err_no_photo);

        adView = (SandwichNativeAdsView) layout.findViewById(R.id.adView);

        // In the full version the native ad view is removed and no interstitial is created. The
        // ad-related code elsewhere checks for null before it uses the interstitial.
        if (MyLicenseMgr.isAppFullVersion(getContext())) {
            rootView.removeView(adView);
        } else {
            if (adView != null) {
                adView.load();
            }

            initAds();
        }

        return layout;
    }

    @Override
    public void onDestroy() {
        if (adView != null) {
            adView.destroy();
        }

        if (mInterstitial != null) {
            mInterstitial.destroy();
        }

        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.camera:
                // The picture request goes to the presenter only when a camera is available.
                // Otherwise the user just sees an error toast.
                if (Utils.Camera.isCameraAvailable(getActivity())) {
                    mActionsListener.takePicture();
                } else
                    ToastUtils.show(getActivity(), R.string.err_camera_not_available);

                break;

            case R.id.play:
                mActionsListener.playSlideShow();
                break;
        }

        // The event is passed on to super, so the selection is never reported as consumed here.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(EXTRA_ALBUM_NAME, albumName);
        outState.putString(EXTRA_ALBUM_PATH, albumPath);
        outState.putLong(EXTRA_FOLDER_ID, folderId);
        outState.putParcelable(EXTRA_IMAGE_URI, iUri);
        // The state is stored by its enum name, and onCreate turns it back with AppState.valueOf.
        outState.putString(EXTRA_PICTURE_MODE, mState.name());
    }

    @Override
    public void promptResult(String message) {
        MaterialDialog.Builder builder = MDialogHelper.getBuilder(getActivity());

        builder.iconRes(R.drawable.ic_about).title(R.string.result);
        builder.content(message);
        builder.positiveText(R.string.done);
        builder.show();
    }

    @Override
    public void refreshUI() {
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void selectAlbumToMoveTo() {
        // Offers two ways to choose a destination. Creating a new folder passes its name straight
        // to moveSelectionTo. An existing folder is used only if it differs from the current
        // albumPath, and a null folder only shows a toast.
        SystemFolderSelectDialog dg = new SystemFolderSelectDialog(0, getString(R.string.move_to));
        dg.setFolderListener(new SystemFolderSelectDialog.onSetFolderListener() {
            @Override
            public void createFolder() {
                FolderAddDialog d = new FolderAddDialog();
                d.setOnFinishListener(new FolderAddDialog.onFinish() {
                    @Override
                    public void onFinishCalled(String folderName) {
                        mActionsListener.moveSelectionTo(folderName);
                    }

                    @Override
                    public void onFinishCalled() {

                    }

                    @Override
                    public void onFinishCalled(String path, long id) {

                    }

                    @Override
                    public void onFinishFolderName(String path) {

                    }
                });
                d.show(getActivity().getSupportFragmentManager(), TAG_ADD_FOLDER);
            }

            @Override
            public void setFolder(CFolder folder) {
                if (folder != null) {
                    if (!folder.getPath().equals(albumPath))
                        mActionsListener.moveSelectionTo(folder.getPath());
                    else
                        toast(getString(R.string.msg_selected_folder_same));
                } else
                    toast(getString(R.string.msg_selected_folder_empty));
            }

            @Override
            public void onCancel() {

            }
        });

        dg.show(getActivity().getSupportFragmentManager(), TAG_SYSTEM_FOLDER);
    }

    @Override
    public void selectFolderToUnhide() {
        FolderOptionDialog dg = new FolderOptionDialog();
        dg.setDialogListener(new FolderOptionDialog.DialogListener() {
            @Override
            public void onPositiveButtonClick(String path, boolean oUse) {
                if (FileUtils.checkIfFolderWritable(path)) {
                    if (oUse) {
                        // remember the chosen folder as the default location
                        SharedPreferences prefs = PreferenceManager
                                .getDefaultSharedPreferences(getActivity());
                        SharedPreferences.Editor editor = prefs.edit();
                        editor.putString("mDefaultLocation", path).commit();
                    }

                    mActionsListener.unhideSelectionTo(path);
                    markAsDirty();
                } else {
                    toast(getString(R.string.err_folder_not_writable));
                }
            }
        });

        dg.show(getActivity().getSupportFragmentManager(), TAG_FOLDER_OPTION);
    }

    @Override
    public void setAdapter(List<BaseItemRenderer> data) {
        mAdapter.changeData(data);
    }

    @Override
    public void setAppState(AppState state) {
        this.mState = state;
    }

    @Override
    public void setMaxProgress(int maxProgress) {
        mDialogHelper.setMaxProgress(maxProgress);
    }

    @Override
    public void showActionMode() {
        // The host activity must be an AppCompatActivity. Keeping the returned mode in mMode is
        // how the click handlers know that multi-select is active.
        mMode = ((AppCompatActivity) getActivity()).startSupportActionMode(
                new ModeCallback());
    }

    /**
     * Does nothing unless the threshold is exceeded. If it is exceeded but no interstitial is
     * ready, the state drops to Idle. If one is ready, it is shown and the counters are updated at
     * once, without waiting for any ad callback. For example, after the first interstitial the
     * multiplier goes from 0 to 1, so the next threshold is 15000.
     */
    public void showAdsIfElapsed() {
        if (isElapsedTimeOver()) {
            if (mInterstitial != null && mInterstitial.isReady()) {
                setAppState(AppState.ShowInterstitial);

                if (mInterstitial.isFacebook()) {
                    mInterstitial.showFacebookInterstitial();
                } else {

                    // After the AdMob ad closes, initAds loads a fresh interstitial for next time.
                    mInterstitial.showAdmobInterstitial(new AdmobAdCallback() {
                        @Override
                        public void onAdClosed() {
                            initAds();
                        }

                        @Override
                        public void onAdShowned() {
                            setAppState(AppState.ExitInterstitial);
                            mSharedPreferences.edit().putBoolean("showing_ads", true).commit();
                        }
                    });
                }

                mSharedPreferences.edit()
                        .putInt("elapsed_time_multiplier", mSharedPreferences.getInt("elapsed_time_multiplier", 0) + 1)
                        .putLong("elapsed_time", 0)
                        .putBoolean("ads_shown", true)
                        .commit();
            } else {
                setAppState(AppState.Idle);
            }
        }
    }

    @Override
    public void showCamera() {
        try {
            // The state is set before launching, so a recreation while the camera is open is saved
            // as ShowCamera.
            setAppState(AppState.ShowCamera);

            // Creates an empty MediaStore entry for the camera to write into. onActivityResult
            // deletes it again if the capture is cancelled.
            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.TITLE, "temp.jpg");
            values.put(MediaStore.Images.Media.DESCRIPTION, "none");
            iUri = getContext()
                    .getContentResolver()
                    .insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                            values);

            Intent imageCaptureIntent =
                    new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

            imageCaptureIntent.putExtra(MediaStore.EXTRA_OUTPUT,
                    iUri);

            startActivityForResult(imageCaptureIntent,
                    RC_CAPTURE_IMAGE_ACTIVITY);
        } catch (Exception e) {
            setAppState(AppState.Idle);
            e.printStackTrace();
        }
    }

    @Override
    public void showDeleteConfirmation() {
        DialogHelper.promptQuestionDialog(getActivity(), R.string.delete_confirmation,
                R.string.delete_confirmation_ask, R.string.cancel, R.string.delete, new DialogHelper.OnDialogStatusChange() {
                    @Override
                    public void onStatusChange(boolean yes) {
                        // Only confirmation deletes anything and marks the album as changed.
                        // Cancelling has no effect.
                        if (yes) {
                            mActionsListener.deleteSelection();
                            markAsDirty();
                        }
                    }
                });
    }

    @Override
    public void showPhotoPicker() {
        Bundle bundle = new Bundle();
        // The picker receives the album's folder id under "_id".
        bundle.putLong("_id", folderId);
        mNavigator.toPhotoPicker(bundle, RC_SELECT_IMAGE_ACTIVITY);
    }

    @Override
    public void showProgressDialog() {
        mDialogHelper.show();
    }

    @Override
    public void showSlideShow() {
        Intent intent = new Intent(getActivity(), PhotoViewActivity.class);
        intent.putExtra(PhotoViewActivity.INTENT_ALBUM_PATH, albumPath);
        intent.putExtra(PhotoViewActivity.INTENT_SELECTED_ITEM, 0);
        intent.putExtra(PhotoViewActivity.INTENT_SLIDE_SHOW, true);
        startActivityForResult(intent, RC_VIEW_IMAGE);
    }

    @Override
    public void stopActionMode() {
        if (mMode != null)
            mMode.finish();
    }

    @Override
    public void toast(String message) {
        ToastUtils.show(getActivity(), message);
    }

    @Override
    public void toggleAll() {
        mActionsListener.toggleAll();
    }

    /**
     * mMode is used without a null check, so this may only be called while action mode is active.
     */
    @Override
    public void updateActionModeUI(int selectedCount) {
        mMode.setTitle(getString(R.string.select_all));
        mMode.setSubtitle(getString(R.string.selected, String.valueOf(selectedCount)));
    }

    @Override
    public void updateProgress(int progress) {
        mDialogHelper.setProgress(progress);
    }

    @Override
    public void updateTitle(String title) {
        mDialogHelper.setTitle(title);
    }

    @Override
    protected PhotosPresenter initializeActionsListener() {
        // Gives the presenter the encryption delegator and the album path it works on. It also
        // gets a LoaderProgressHandler that reports back through this fragment's progress methods.
        return new PhotosPresenter(getActivity(), this, new LoaderProgressHandler(this),
                getLoaderManager(), mEnc, albumPath);
    }

    @Override
    public Fragment getFragment() {
        return this;
    }

    /**
     * Lets the host activity react when multi-select starts and when it ends.
     */
    public interface PhotoGalleryCallback {
        void onMultiselect();

        void onReset();
    }

    /**
     * Imports a captured photo. It fixes the image's orientation in the background, then encrypts
     * the file into the album, reloads the grid and selects the first item. While it runs, a
     * non-cancelable progress dialog is shown and screen rotation is locked, so the work finishes
     * on the same activity.
     */
    public class FixOrientation extends AsyncTask<Void, Void, Void> {

        private Activity mActivity;
        ProgressDialog pd = new ProgressDialog(getActivity());
        String path;
        private FileFormatEncryptionDelegator picEnc;
        private OrientationUtils mUtils;

        public FixOrientation(Activity activity, String path,
                              FileFormatEncryptionDelegator picEnc) {
            this.path = path;
            pd.setMessage(getString(R.string.processing));
            pd.setCancelable(false);
            mActivity = activity;
            mUtils = new OrientationUtils(activity);
            this.picEnc = picEnc;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd.show();
            mUtils.lockOrientation(true);
        }

        @Override
        protected Void doInBackground(Void... params) {
            Utils.Camera.fixOrientation(path);
            return null;
        }

        /**
         * These steps run on the main thread. The photo is encrypted into albumPath before
         * loadPhotos so the reload can find it.
         */
        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            picEnc.encryptPicture(albumPath, path);

            mActionsListener.loadPhotos();

            markAsDirty();

            // Posting to the grid delays the selection until work already queued on the main
            // thread has run.
            photoGrid.post(new Runnable() {
                @Override
                public void run() {
                    mAdapter.setItemChecked(0);
                }
            });

            if (pd != null)
                pd.dismiss();

            mUtils.lockOrientation(false);
        }
    }

    public class ModeCallback implements ActionMode.Callback {

        @Override
        public boolean onActionItemClicked(ActionMode actionMode, MenuItem menuItem) {
            return false;
        }

        @Override
        public boolean onCreateActionMode(ActionMode actionMode, Menu menu) {
            if (mCallback != null) {
                mCallback.onMultiselect();
            }

            return true;
        }

        @Override
        public void onDestroyActionMode(ActionMode actionMode) {

            if (mCallback != null) {
                mCallback.onReset();
            }

            // return to non-selection mode
            if (actionMode == mMode) {
                mMode = null;
                mActionsListener.unselectAll();
            }
        }

        @Override
        public boolean onPrepareActionMode(ActionMode actionMode, Menu menu) {
            return false;
        }
    }
}
