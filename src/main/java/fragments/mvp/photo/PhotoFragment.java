/*
 * Shows the photos of one album as a grid and acts as the view for PhotoPresenter. Clicks, menu
 * choices, lifecycle calls and activity results are all passed to the presenter, which calls back
 * into the public methods here to show dialogs, progress, toasts and other screens. The presenter
 * is built in onCreate and the grid adapter in onActivityCreated, so methods that touch either
 * rely on that order. mPictureMode records where the screen is in the camera, interstitial and
 * photo-viewer flow. Bus events posted here come back through receivedEvent while the fragment is
 * registered.
 */
package fragments.mvp.photo;

import adapter.SpacingItemDecoration;

import albums.ImageItem;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.ActionMode;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.ViewModelStoreOwner;
import androidx.recyclerview.widget.GridLayoutManager;

import com.afollestad.materialdialogs.MaterialDialog;
import com.obbemex.photoLocker.Common;
import com.obbemex.photoLocker.MyFragment;
import com.obbemex.photoLocker.PhotoViewActivity;
import com.obbemex.photoLocker.R;
import com.obbemex.photoLocker.ads.AdmobAdCallback;
import com.obbemex.photoLocker.ads.SandwichNativeAdsView;
import com.obbemex.photoLocker.ads.multi.MultiAdsInterstitialV2;
import com.obbemex.photoLocker.mappers.ImageItemsMappers;
import com.obbemex.photoLocker.models.EventMessage;
import com.obbemex.photoLocker.mvp.photos.AppState;
import com.obbemex.photoLocker.utils.BusStation;
import com.nostra13.iuniversalimageloader.core.ImageLoader;
import com.squareup.otto.Subscribe;

import folders.CFolder;

import fragments.FolderAddDialog;
import fragments.FolderOptionDialog;
import fragments.PhotoGalleryCallback;
import fragments.SystemFolderSelectDialog;
import fragments.mvp.gallery.GalleryActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import library.ToastUtils;
import library.renderer.RenderFactory;
import library.renderer.RenderMultiSelectRecyclerViewAdapter;
import library.renderer.RenderViewHolder;

import renderer.PhotoContract;
import renderer.RendererType;

import storage.scopedstorage.saf.FileIntent;

import ui.MyRecyclerView;

import util.DialogHelper;
import util.MDialogHelper;

public class PhotoFragment extends MyFragment implements IPhotoContract.IView {

    public static final String ADD_FOLDER_TAG = "PF_ADD_FOLDER";
    /**
     * Request codes 200, 201, 212 and 997 are handled in onActivityResult; 998 goes through the
     * activity instead.
     */
    private static final int CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE = 200;
    public static final String FOLDER_OPTION_TAG = "PF_FOLDER_OPTION";
    private static final int REQUEST_PROMPT_FOLDER_TO_EXPORT = 201;
    private SandwichNativeAdsView adView;
    private RenderMultiSelectRecyclerViewAdapter adapter;
    private LinearLayout cont;
    /**
     * The MediaStore entry created before the camera starts; onActivityResult reads it back, and
     * it is kept across recreation through saved state.
     */
    private Uri iUri;
    private ImageLoader imageLoader;
    private PhotoGalleryCallback mCallback;
    private View mEmptyView;
    /**
     * Non-null only while a multi-select action mode is running; isInActionMode and the click
     * listener depend on that.
     */
    private ActionMode mMode;
    private AppState mPictureMode = AppState.Idle;
    public static final int SELECT_IMAGE_ACTIVITY_REQUEST_CODE = 998;
    private static final int START_INTERSTITIAL_INTENT = 212;
    public static final String SYSTEM_FOLDER_TAG = "PF_SYSTEM_FOLDER";
    private static final int VIEW_IMAGE_REQUEST_CODE = 997;
    private MultiAdsInterstitialV2 mInterstitial;
    private MaterialDialog pdDelete;
    private MaterialDialog pdExport;
    private MaterialDialog pdMove;
    private PhotoPresenter mPresenter;
    private View mView;
    private MyRecyclerView photoGrid;

    /**
     * Makes one ImageItem per file, with ids counted from "0" in array order and a thumb path of
     * the folder's thumbs directory plus the file name. For example, a.jpg and b.jpg give ids "0"
     * and "1" with thumbs "<thumbs>/a.jpg" and "<thumbs>/b.jpg". A null array gives an empty list,
     * not null.
     */
    public static ArrayList<ImageItem> convertFilesToImageItemsWithThumbs(String folderPath, File[] paths) {
        ArrayList<ImageItem> list = new ArrayList<>();
        if (paths == null) {
            return list;
        }
        int i = 0;
        String thumbsPath = Common.getThumbsPath(folderPath);
        for (File file : paths) {
            ImageItem data = new ImageItem(String.valueOf(i), file.getPath(), null);
            data.setThumbPath(thumbsPath + "/" + file.getName());
            list.add(data);
            i++;
        }
        return list;
    }

    /**
     * Maps a presenter progress id to one of the three dialogs. Unknown ids give null, and each
     * progress method below checks for that, so such ids do nothing.
     */
    private MaterialDialog getProgressDialog(int id) {
        switch (id) {
            case PhotoPresenter.PD_EXPORT:
                return pdExport;
            case PhotoPresenter.PD_DELETE:
                return pdDelete;
            case PhotoPresenter.PD_MOVE:
                return pdMove;
            default:
                return null;
        }
    }

    /**
     * Each tap carries the current ActionMode, which is null outside multi-select, so the
     * presenter can tell whether a selection is in progress.
     */
    class ItemClickListener implements RenderViewHolder.RenderClickListener {
        ItemClickListener() {
        }

        public void onItemClick(View view, int position) {
            mPresenter.onItemClick(mMode, view, position);
        }

        public boolean onItemLongClick(View view, int position) {
            mPresenter.onItemLongClick(mMode, view, position);
            // Returning true consumes the long press.
            return true;
        }
    }

    /**
     * Needs photoGrid and mEmptyView from onCreateView. The adapter starts empty and is filled
     * later through setAdapter. Photo renderers get the image loader as an extra under
     * PhotoContract.LOADER. mListener is a field initializer, so it is already set when this runs.
     */
    private void initializeGridView() {
        imageLoader = ImageLoader.getInstance(getActivity());
        RenderFactory factory = new RenderFactory();
        factory.register(RendererType.PHOTO, new PhotoContract.Creator());
        adapter = new RenderMultiSelectRecyclerViewAdapter(getActivity(), Collections.emptyList(), factory);
        adapter.addExtra(PhotoContract.LOADER, imageLoader);
        adapter.setListener(mListener);
        photoGrid.setAdapter(adapter);
        photoGrid.setEmptyView(mEmptyView);
    }

    /**
     * Non-cancelable, so the user cannot dismiss a dialog while a delete, move or export is still
     * reporting progress.
     */
    private void initializeProgressDialog(MaterialDialog... materialDialogs) {
        for (MaterialDialog materialDialog : materialDialogs) {
            materialDialog.setTitle(getString(R.string.processing));
            materialDialog.setCancelable(false);
        }
    }

    /**
     * The keys are the presenter's own, since onCreate hands getArguments() straight to the
     * presenter's constructor.
     */
    public static PhotoFragment newInstance(String albumName, String albumPath, long folderId) {
        Bundle bundle = new Bundle();
        bundle.putString(PhotoPresenter.EXTRA_ALBUM_NAME, albumName);
        bundle.putString(PhotoPresenter.EXTRA_ALBUM_PATH, albumPath);
        bundle.putLong(PhotoPresenter.FOLDER_ID, folderId);
        PhotoFragment f = new PhotoFragment();
        f.setArguments(bundle);
        return f;
    }

    /**
     * Picked up by receivedEvent on any instance registered with the bus.
     */
    private void runViewPictureEvent() {
        BusStation.getBus().post(new EventMessage("View Pictures"));
    }

    public void destroyBannerAdvertisement() {
        if (adView != null) {
            adView.destroy();
        }
    }

    public void destroyInterstitial() {
        if (mInterstitial != null) {
            mInterstitial.destroy();
        }
    }

    public AppState getAppState() {
        return mPictureMode;
    }

    public void hideProgress(int id) {
        MaterialDialog progressDialog = getProgressDialog(id);
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    public void initializeBannerAdvertisement() {
        if (adView != null) {
            adView.load();
        }
    }

    /**
     * The old interstitial is destroyed first, so only one is held. The load callback runs the
     * same three steps as the START_INTERSTITIAL_INTENT branch of onActivityResult.
     */
    public void initializeInterstitial() {
        destroyInterstitial();
        mInterstitial = new MultiAdsInterstitialV2(getActivity(), getString(R.string.facebook_native_interstitial_placement_id),
                getString(R.string.fb_test_device_id), getString(R.string.admob_mediation_interstitial_unit_id), "");
        mInterstitial.load(() -> {
            setAppState(AppState.ExitInterstitial);
            mPresenter.onInitializeAds();
            runViewPictureEvent();
        });
    }

    public boolean isInActionMode() {
        return mMode != null;
    }

    /**
     * Pins the screen to landscape or portrait, whichever is current; any other reported
     * orientation falls to portrait. unlockOrientation undoes this.
     */
    public void lockOrientation() {
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else {
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    public void markAsDirty() {
        // RESULT_OK tells the host activity's caller that photos changed.
        getActivity().setResult(Activity.RESULT_OK);
    }

    public void notifyDataSetChanged() {
        adapter.notifyDataSetChanged();
    }

    /**
     * The adapter is created here, after onCreateView has set up the grid, and loadPhotos runs
     * only afterwards, so setAdapter always has an adapter to fill.
     */
    public void onActivityCreated(Bundle bundle) {
        super.onActivityCreated(bundle);
        initializeGridView();
        mPresenter.loadPhotos();
    }

    /**
     * Dispatches on request code.
     * SELECT_IMAGE_ACTIVITY_REQUEST_CODE never arrives here, because it is started through the
     * activity, which receives that result.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The nested checks act as a switch over capture, export folder pick, interstitial return
        // and image viewing; other codes are ignored. For example, VIEW_IMAGE_REQUEST_CODE with
        // RESULT_CANCELED only sets ViewImage and does not refresh.
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE) {
            if (requestCode != REQUEST_PROMPT_FOLDER_TO_EXPORT) {
                if (requestCode != START_INTERSTITIAL_INTENT) {
                    if (requestCode == VIEW_IMAGE_REQUEST_CODE) {
                        if (resultCode == Activity.RESULT_OK) {
                            mPresenter.onRefreshPhoto();
                            markAsDirty();
                        }
                        setAppState(AppState.ViewImage);
                    }
                } else {
                    setAppState(AppState.ExitInterstitial);
                    mPresenter.onInitializeAds();
                    runViewPictureEvent();
                }
            } else if (resultCode == Activity.RESULT_OK) {
                // The URI is the directory chosen in the picker that promptFolderScopeStorage
                // started; it is used only on RESULT_OK.
                mPresenter.onFolderSelectedScopedStorage(data.getData());
            }
        } else {
            if (resultCode == Activity.RESULT_OK) {
                // iUri may have been restored in onCreate after the fragment was recreated while
                // the camera was open.
                mPresenter.onCameraImageCaptured(iUri);
            } else if (iUri != null) {
                // A cancelled capture leaves the entry created before launch empty.
                getActivity().getContentResolver().delete(iUri, null, null);
            }
            // CameraExit is set whether the capture succeeded or not.
            setAppState(AppState.CameraExit);
        }
    }

    /**
     * Handles no menu items. onDestroyActionMode clears mMode and the selection only when the
     * ending mode is the current one, so an older mode that ends late does not wipe a newer
     * selection.
     */
    public class ModeCallback implements ActionMode.Callback {
        public ModeCallback() {
        }

        public boolean onCreateActionMode(ActionMode actionMode, Menu menu) {
            if (mCallback != null) {
                mCallback.onMultiselect();
            }
            return true;
        }

        public boolean onPrepareActionMode(ActionMode actionMode, Menu menu) {
            return false;
        }

        public boolean onActionItemClicked(ActionMode actionMode, MenuItem menuItem) {
            return false;
        }

        public void onDestroyActionMode(ActionMode actionMode) {
            if (mCallback != null) {
                mCallback.onReset();
            }
            if (actionMode == mMode) {
                mMode = null;
                mPresenter.onResetCheckedPictures();
            }
        }
    }

    /**
     * Removes any dialog still registered under the three tags. Their listeners are set in code
     * and would not survive recreation. mCallback is set only when the activity implements the
     * interface, so every use of it checks for null.
     */
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        String[] FRAGMENT_TAGS = {SYSTEM_FOLDER_TAG, FOLDER_OPTION_TAG, ADD_FOLDER_TAG};
        for (String tag : FRAGMENT_TAGS) {
            removeFragmentByTag(tag);
        }

        if (activity instanceof PhotoGalleryCallback) {
            mCallback = (PhotoGalleryCallback) activity;
        }
    }

    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setHasOptionsMenu(true);
        // The presenter gets both saved state and arguments. iUri is restored separately because
        // onSaveInstanceState writes it under its own key.
        mPresenter = new PhotoPresenter(this, new PhotoModel(), bundle, getArguments());
        if (bundle != null) {
            iUri = bundle.getParcelable(PhotoPresenter.EXTRA_IMAGE_URI);
        }
    }

    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        super.onCreateOptionsMenu(menu, menuInflater);
        menuInflater.inflate(R.menu.photo_menu, menu);
    }

    /**
     * Each progress dialog is determinate with a maximum of 150 until setProgressMax changes it.
     * Columns and spacing come from resources. The empty-view stub is inflated once here.
     * presenter.onCreateView runs last, so every view field is set before it.
     */
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        mView = layoutInflater.inflate(R.layout.fragment_photos, viewGroup, false);
        pdDelete = MDialogHelper.getBuilder(getActivity()).progress(false, 150, true).build();
        pdMove = MDialogHelper.getBuilder(getActivity()).progress(false, 150, true).build();
        pdExport = MDialogHelper.getBuilder(getActivity()).progress(false, 150, true).build();
        initializeProgressDialog(pdDelete, pdMove, pdExport);
        photoGrid = (MyRecyclerView) mView.findViewById(R.id.albumGrid);
        int columns = getResources().getInteger(R.integer.photo_cols);
        GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), columns);
        photoGrid.setLayoutManager(layoutManager);
        photoGrid.addItemDecoration(new SpacingItemDecoration(columns, getResources().getDimensionPixelSize(R.dimen.album_spacing), true));
        ViewStub viewStub = (ViewStub) mView.findViewById(R.id.empty);
        mEmptyView = viewStub.inflate();
        ((TextView) mEmptyView.findViewById(butterknife.R.id.text)).setText(R.string.err_no_photo);
        cont = (LinearLayout) mView.findViewById(R.id.rootView);
        adView = (SandwichNativeAdsView) mView.findViewById(R.id.adView);
        mPresenter.onCreateView(bundle);
        return mView;
    }

    public void onDestroy() {
        mPresenter.onDestroy();
        super.onDestroy();
    }

    /**
     * The presenter acts on the item, then the superclass result is returned, so this method never
     * reports the item as handled on its own.
     */
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        mPresenter.onOptionsItemMenuSelected(menuItem);
        return super.onOptionsItemSelected(menuItem);
    }

    public void onPause() {
        mPresenter.onPause();
        super.onPause();
    }

    public void onResume() {
        super.onResume();
        mPresenter.onResume();
    }

    /**
     * iUri is saved so a capture started before rotation or process death can still be found when
     * the result comes back.
     */
    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        mPresenter.onSaveInstanceState(bundle);
        bundle.putParcelable(PhotoPresenter.EXTRA_IMAGE_URI, iUri);
    }

    public void pauseBannerAdvertisement() {
        if (adView != null) {
            adView.pause();
        }
    }

    RenderViewHolder.RenderClickListener mListener = new ItemClickListener();

    /**
     * Posted to the grid's queue so it runs after work already queued there, such as a pending
     * layout; it marks position 0 as checked.
     */
    public void photoGridSetCheckedPosition() {
        photoGrid.post(new Runnable() {
            public void run() {
                adapter.setItemChecked(0);
            }
        });
    }

    public void promptFolder() {
        FolderOptionDialog folderOptionDialog = new FolderOptionDialog();
        folderOptionDialog.setDialogListener((path, setDefault) -> mPresenter.onFolderSelected(path, setDefault));
        folderOptionDialog.show(getActivity().getSupportFragmentManager(), FOLDER_OPTION_TAG);
    }

    /**
     * The result comes back under REQUEST_PROMPT_FOLDER_TO_EXPORT in onActivityResult.
     */
    public void promptFolderScopeStorage() {
        Intent intent = FileIntent.openDir(null);
        startActivityForResult(intent, REQUEST_PROMPT_FOLDER_TO_EXPORT);
    }

    public void promptResult(String message) {
        MaterialDialog.Builder builder = MDialogHelper.getBuilder(getActivity());
        builder.iconRes(R.drawable.ic_about).title(R.string.result);
        builder.content(message);
        builder.positiveText(R.string.done);
        builder.show();
    }

    /**
     * Otto delivers EventMessage here only between registerBusStation and unregisterBusStation.
     */
    @Subscribe
    public void receivedEvent(EventMessage eventMessage) {
        mPresenter.onReceivedPhotoViewEvent();
        mPresenter.onInitializeAds();
    }

    public void refresh() {
        mPresenter.onRefreshPhoto();
    }

    public void registerBusStation() {
        BusStation.getBus().register(this);
    }

    public void reloadPhotos() {
        mPresenter.onRefreshPhoto();
    }

    /**
     * Finishing the mode triggers ModeCallback.onDestroyActionMode, which clears mMode and the
     * checked pictures.
     */
    public void removeActionMode() {
        if (mMode != null) {
            mMode.finish();
        }
    }

    /**
     * Only detaches the view; adView keeps its reference, so destroyBannerAdvertisement still
     * reaches it.
     */
    public void removeBannerAdvertisement() {
        cont.removeView(adView);
    }

    public void resumeBannerAdvertisement() {
        if (adView != null) {
            adView.resume();
        }
    }

    /**
     * Any earlier dialog under the same tag is removed first so they do not stack. Of the
     * add-folder callbacks, only the single-path one is used: it sends the new folder to the
     * presenter as the move target.
     */
    public void selectAlbumToMoveTo() {
        removeFragmentByTag(SYSTEM_FOLDER_TAG);
        SystemFolderSelectDialog dialog =
                new SystemFolderSelectDialog(0L,
                        getString(R.string.move_to));
        dialog.setFolderListener(new SystemFolderSelectDialog.onSetFolderListener() {
            @Override
            public void createFolder() {
                removeFragmentByTag(ADD_FOLDER_TAG);
                FolderAddDialog dialog = new FolderAddDialog();
                dialog.setOnFinishListener(new FolderAddDialog.onFinish() {
                    @Override
                    public void onFinishCalled() {
                    }

                    @Override
                    public void onFinishCalled(String path) {
                        mPresenter.onMoveFolderCreated(path);
                    }

                    @Override
                    public void onFinishCalled(String path, long id) {

                    }

                    @Override
                    public void onFinishFolderName(String fullPath) {

                    }
                });
                dialog.show(getActivity().getSupportFragmentManager(), ADD_FOLDER_TAG);
            }

            @Override
            public void setFolder(CFolder cFolder) {
                mPresenter.onMoveFolderSelected(cFolder);
            }

            @Override
            public void onCancel() {
            }
        });
        dialog.show(getActivity().getSupportFragmentManager(), SYSTEM_FOLDER_TAG);
    }

    public void selectFolderToUnhide() {
        mPresenter.onSelectFolderToExport();
    }

    /**
     * Items are mapped to renderer items before they replace the adapter's data.
     */
    public void setAdapter(List<ImageItem> list) {
        this.adapter.changeData(ImageItemsMappers.toItemRenderer(list));
    }

    public void setAppState(AppState appState) {
        mPictureMode = appState;
    }

    /**
     * Call this only during an action mode, since mMode is null otherwise. A count of 3 formats
     * R.string.selected with "3".
     */
    public void setNumberOfSelectedPictures(int count) {
        this.mMode.setTitle(getString(R.string.selected, new Object[]{String.valueOf(count)}));
    }

    public void setProgress(int id, int progress) {
        MaterialDialog progressDialog = getProgressDialog(id);
        if (progressDialog != null) {
            progressDialog.setProgress(progress);
        }
    }

    public void setProgressContent(int id, String content) {
        MaterialDialog progressDialog = getProgressDialog(id);
        if (progressDialog != null) {
            progressDialog.setContent(content);
        }
    }

    public void setProgressMax(int id, int max) {
        MaterialDialog progressDialog = getProgressDialog(id);
        if (progressDialog != null) {
            progressDialog.setMaxProgress(max);
        }
    }

    public void setProgressTitle(int id, String title) {
        MaterialDialog progressDialog = getProgressDialog(id);
        if (progressDialog != null) {
            progressDialog.setTitle(title);
        }
    }

    public void showDeleteConfirmation() {
        DialogHelper.promptQuestionDialog(getActivity(), R.string.delete_confirmation, R.string.delete_confirmation_ask, R.string.cancel, R.string.delete,
                new DialogHelper.OnDialogStatusChange() {
                    @Override
                    public void onStatusChange(boolean isOk) {
                        if (isOk) {
                            mPresenter.onDeleteConfirmed();
                        }
                    }
                });
    }

    public void showProgress(int id) {
        MaterialDialog progressDialog = getProgressDialog(id);
        if (progressDialog != null) {
            progressDialog.show();
        }
    }

    public void startActionMode() {
        mMode = ((AppCompatActivity) getActivity()).startSupportActionMode(new ModeCallback());
    }

    /**
     * With no interstitial, or one that is not ready, the state goes back to Idle and the photo
     * viewer opens at once. Otherwise the state is ShowInterstitial, and isFacebook() picks which
     * of the two show calls is used. In the second path, onAdShowned sets ExitInterstitial and
     * onAdClosed posts the view event. onInterstitialShown runs right after the show call, not
     * when the ad closes.
     */
    public void startInterstitial() {
        if (mInterstitial == null || !mInterstitial.isReady()) {
            setAppState(AppState.Idle);
            mPresenter.onStartPhotoViewActivity();
            return;
        }
        setAppState(AppState.ShowInterstitial);
        if (mInterstitial.isFacebook()) {
            mInterstitial.showFacebookInterstitial();
        } else {
            mInterstitial.showAdmobInterstitial(new AdmobAdCallback() {
                public void onAdClosed() {
                    runViewPictureEvent();
                }

                public void onAdShowned() {
                    setAppState(AppState.ExitInterstitial);
                }
            });
        }
        mPresenter.onInterstitialShown();
    }

    /**
     * The folder id goes under "_id", and the slide-up transition is applied to the activity that
     * starts the picker.
     */
    public void startPhotoPickerActivity(long folderId) {
        Intent intent = new Intent(getActivity(), GalleryActivity.class);
        intent.putExtra("_id", folderId);
        getActivity().startActivityForResult(intent, SELECT_IMAGE_ACTIVITY_REQUEST_CODE);
        getActivity().overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_up);
    }

    /**
     * The result returns as VIEW_IMAGE_REQUEST_CODE. The presenter resets its stored item position
     * once the viewer has been launched.
     */
    public void startPhotoViewActivity(String albumPath, int position) {
        Intent intent = new Intent(getActivity(), PhotoViewActivity.class);
        intent.putExtra("INTENT_ALBUM_PATH", albumPath);
        intent.putExtra("INTENT_SELECTED_ITEM", position);
        startActivityForResult(intent, VIEW_IMAGE_REQUEST_CODE);
        mPresenter.onResetItemPosition();
    }

    /**
     * Uses the same request code as the viewer and starts at item 0 with the slide-show flag, so
     * onActivityResult handles both the same way.
     */
    public void startSlideShowActivity(String albumPath) {
        Intent intent = new Intent(getActivity(), PhotoViewActivity.class);
        intent.putExtra("INTENT_ALBUM_PATH", albumPath);
        intent.putExtra("INTENT_SELECTED_ITEM", 0);
        intent.putExtra("INTENT_SLIDE_SHOW", true);
        startActivityForResult(intent, VIEW_IMAGE_REQUEST_CODE);
    }

    public void startTakePictureActivity() {
        try {
            // ShowCamera is set before the insert and launch; if either throws, the catch puts the
            // state back to Idle.
            setAppState(AppState.ShowCamera);
            ContentValues contentValues = new ContentValues();
            contentValues.put(MediaStore.Images.Media.TITLE, "temp.jpg");
            contentValues.put(MediaStore.Images.Media.DESCRIPTION, "none");
            // The returned URI is kept so onActivityResult can find the capture.
            iUri = getActivity().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // EXTRA_OUTPUT makes the camera write into the entry created above. If no camera app
            // is present, the start throws and the catch below resets the state.
            intent.putExtra(MediaStore.EXTRA_OUTPUT, iUri);
            startActivityForResult(intent, CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE);
        } catch (Exception e) {
            setAppState(AppState.Idle);
            e.printStackTrace();
        }
    }

    public void stopImageLoader() {
        if (imageLoader != null) {
            imageLoader.stop();
        }
    }

    public void toastCameraNotAvailable() {
        ToastUtils.show(getActivity(), R.string.err_camera_not_available);
    }

    public void toastNoPermission() {
        ToastUtils.show(getActivity(), R.string.err_folder_not_writable);
    }

    public void toastSelectedFolderIsEmpty() {
        ToastUtils.show(getActivity(), R.string.msg_selected_folder_empty);
    }

    public void toastSelectedFolderIsTheSame() {
        ToastUtils.show(getActivity(), R.string.msg_selected_folder_same);
    }

    public void toggleAll() {
        mPresenter.onToggleAllPhotos();
    }

    /**
     * Hands orientation back to the sensor after lockOrientation.
     */
    public void unlockOrientation() {
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
    }

    public void unregisterBusStation() {
        BusStation.getBus().unregister(this);
    }

    /**
     * This no-argument form only tells the presenter; the overload taking a folder id is the one
     * that launches the picker.
     */
    @Override
    public void startPhotoPickerActivity() {
        mPresenter.onStartPhotoPickerActivity();
    }

    /**
     * Returning the fragment ties anything scoped to these owners to the fragment's lifecycle
     * rather than the activity's.
     */
    @Override
    public LifecycleOwner getLifeCycleOwner() {
        return this;
    }

    @Override
    public ViewModelStoreOwner getViewModelStoreOwner() {
        return this;
    }
}
