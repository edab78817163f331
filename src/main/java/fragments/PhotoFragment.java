/*
 * Shows the pictures of one album folder in a grid and runs the actions on them: viewing,
 * slideshow, camera capture, and multi-select delete, move and export. A loader keyed on the album
 * path reads the photos, and each result goes both to the multi-select helper and to the render
 * adapter. Long-running file work is handed to a retained headless fragment. Its async tasks
 * report progress in a shared dialog, then reach back through the target fragment to reload the
 * grid, set the activity result and end selection mode. An interstitial ad may sit between a tap
 * and the viewer, depending on a counter stored in shared preferences; the viewer then opens
 * through an event posted on the bus and received by receivedEvent. mPictureMode records which of
 * these flows is in progress and is kept across recreation through the saved state.
 */
package fragments;

import adapter.SpacingItemDecoration;

import albums.ImageItem;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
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
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.GridLayoutManager;

import com.afollestad.materialdialogs.MaterialDialog;
import com.obbemex.photoLocker.Common;
import com.obbemex.photoLocker.MyFragment;
import com.obbemex.photoLocker.MyLicenseMgr;
import com.obbemex.photoLocker.PhotoViewActivity;
import com.obbemex.photoLocker.R;
import com.obbemex.photoLocker.ads.AdmobAdCallback;
import com.obbemex.photoLocker.ads.SandwichNativeAdsView;
import com.obbemex.photoLocker.ads.multi.MultiAdsInterstitialV2;
import com.obbemex.photoLocker.mappers.ImageItemsMappers;
import com.obbemex.photoLocker.models.EventMessage;
import com.obbemex.photoLocker.mvp.photos.AppState;
import com.obbemex.photoLocker.mvp.photos.usecase.GetPhotosLoaderUseCase;
import com.obbemex.photoLocker.mvp.utils.MultiSelectUtils;
import com.obbemex.photoLocker.repository.AlbumRepository;
import com.obbemex.photoLocker.utils.BusStation;
import com.nostra13.iuniversalimageloader.core.ImageLoader;
import com.squareup.otto.Subscribe;

import encryption.v2.FileFormatEncryptionDelegator;

import folders.CFolder;

import fragments.mvp.gallery.GalleryActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import library.FileUtils;
import library.ToastUtils;
import library.renderer.RenderFactory;
import library.renderer.RenderMultiSelectRecyclerViewAdapter;
import library.renderer.RenderViewHolder;

import renderer.PhotoContract;
import renderer.RendererType;

import ui.MyRecyclerView;

import util.DialogHelper;
import util.InterstitialDelayUtil;
import util.MDialogHelper;
import util.Utils;

/**
 * Android calls onAttach, onCreate, onCreateView and then onActivityCreated, and this class
 * depends on that order: onActivityCreated uses photoGrid, mEmptyView and the progress dialog, all
 * of which onCreateView builds first.
 */
public class PhotoFragment extends MyFragment {
    /**
     * isElapsedViewCount needs the stored counter to be strictly greater than this value, so 11 or
     * more views are needed before an interstitial is tried.
     */
    public static final int MAX_ELAPSED_VIEW_COUNT = 10;
    /**
     * Request codes are compared in onActivityResult; SELECT_IMAGE_ACTIVITY_REQUEST_CODE is used
     * with the activity's startActivityForResult, so that result goes to the activity rather than
     * this fragment.
     */
    private static final int START_INTERSTITIAL_INTENT = 212;
    private static final int VIEW_IMAGE_REQUEST_CODE = 997;
    public static final int SELECT_IMAGE_ACTIVITY_REQUEST_CODE = 998;
    private static final int CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE = 200;
    /**
     * Holds the AppState enum name, which onCreate turns back into a value with AppState.valueOf.
     */
    private static final String EXTRA_APP_STATE = "com.obbemex.photolocker.PhotoFragment.pictureMode";
    public static final String EXTRA_IMAGE_URI = "imageUri";
    private static final String EXTRA_POSITION = "album_position";
    public static final String EXTRA_ALBUM_NAME = "album_name";
    public static final String EXTRA_ALBUM_PATH = "album_path";
    private static final String FOLDER_ID = "folder_id";
    /**
     * Shared preference key for the view counter; it is read in isElapsedViewCount and set to zero
     * in resetCounter, and a missing key counts as 0.
     */
    public static final String PREF_VIEW_COUNTER = "PL_VIEW_COUNTER";
    /**
     * Fragment tags of the three dialogs this fragment can show; onAttach removes any fragment
     * already registered under them.
     */
    public static final String SYSTEM_FOLDER_TAG = "PF_SYSTEM_FOLDER";
    public static final String FOLDER_OPTION_TAG = "PF_FOLDER_OPTION";
    public static final String ADD_FOLDER_TAG = "PF_ADD_FOLDER";
    /**
     * initLoader and restartLoader both use this id, so a restart replaces the existing photo
     * loader instead of adding a second one.
     */
    private static final int LOAD_PHOTOS_LOADER_ID = 1;

    private SharedPreferences mSharedPreferences;
    private PhotoGalleryCallback mCallback;
    private SandwichNativeAdsView adView;

    private String thumbnailsPath;
    private MyRecyclerView photoGrid;
    /**
     * Built in onCreateView and handed to RetainedFragment through getProgressDialog, so one
     * dialog instance shows the progress of export, delete and move.
     */
    private MaterialDialog pd;
    private View mView;
    private FileFormatEncryptionDelegator picEnc;
    /**
     * Set by the camera, viewer and interstitial flows and written to the saved state by name, so
     * it outlives activity recreation.
     */
    private AppState mPictureMode = AppState.Idle;
    /**
     * MediaStore row created before the camera is launched; it is saved with the instance state
     * because the fragment may be recreated while the camera app is in front.
     */
    private Uri iUri;
    /**
     * Grid index of the last tapped photo; viewPicture passes it to the viewer and then sets it to
     * -1, and it is kept across recreation under EXTRA_POSITION.
     */
    private int mPosition = 0;

    private ImageLoader imageLoader;
    private String albumName;
    private String albumPath;
    private long folderId;
    /**
     * Headless retained fragment that owns the background tasks; it is found or created in
     * onActivityCreated.
     */
    private RetainedFragment mWorkFragment;

    /**
     * Non-null only while selection mode is active; the click listener and the loader callback
     * branch on it, and ModeCallback.onDestroyActionMode clears it.
     */
    private ActionMode mMode;
    private View mEmptyView;
    private RenderMultiSelectRecyclerViewAdapter adapter;
    /**
     * Holds the loaded items together with their checked state; the delete, move and export
     * actions read the checked items from here.
     */
    private MultiSelectUtils<ImageItem> mMultiSelectUtils;
    private AlbumRepository mRepo;

    private MultiAdsInterstitialV2 mInterstitial;
    private InterstitialDelayUtil mInterstitialDelayTracker;

    /**
     * Loader callbacks for the photo list; each finished load replaces the contents of both the
     * selection helper and the adapter.
     */
    LoaderManager.LoaderCallbacks<List<ImageItem>> mLoadingPhotoCallback = new LoaderManager.LoaderCallbacks<List<ImageItem>>() {
        @Override
        public Loader<List<ImageItem>> onCreateLoader(int id, Bundle args) {
            // args holds the album path under EXTRA_ALBUM_PATH, put there by loadPhotos and
            // onActivityCreated.
            return new GetPhotosLoaderUseCase(getContext(), mRepo, args);
        }

        @Override
        public void onLoadFinished(Loader<List<ImageItem>> loader, List<ImageItem> data) {
            // The helper gets the new list before the adapter does, so the selected count checked
            // below refers to the same items the adapter is about to show.
            mMultiSelectUtils.setItems(data);

            // If the helper still reports selected items but no action mode is open, the mode is
            // reopened so the selection stays visible; updateDisplay needs mMode to be non-null,
            // which is why it runs after startSupportActionMode.
            if ((mMultiSelectUtils.getSelectedItemsCount() > 0) && (mMode == null)) {
                mMode = ((AppCompatActivity) getActivity()).startSupportActionMode(new ModeCallback());
                updateDisplay();
            }

            // The image items are mapped to renderer items before the adapter swaps its data.
            adapter.changeData(ImageItemsMappers.toItemRenderer(data));
        }

        @Override
        public void onLoaderReset(Loader<List<ImageItem>> loader) {
        }
    };

    /**
     * Grid click handling; what a tap does depends on whether selection mode is active.
     */
    RenderViewHolder.RenderClickListener mListener = new RenderViewHolder.RenderClickListener() {
        @Override
        public void onItemClick(View view, int position) {
            // Outside selection mode a tap stores the position and goes through the ad check,
            // which opens the viewer either directly or after the interstitial.
            if (mMode == null) {
                mPosition = position;
                showAdsIfElapsed();
            } else {
                // Inside selection mode a tap only toggles that item and updates the count in the
                // title.
                setChecked(view, position);
            }
        }

        @Override
        public boolean onItemLongClick(View view, int position) {
            // A long press outside selection mode starts the mode with the pressed item as its
            // first selection; mMode is assigned before setChecked because updateDisplay needs it.
            // During the mode a long press does nothing.
            if (mMode == null) {
                mMode = ((AppCompatActivity) getActivity()).startSupportActionMode(new ModeCallback());
                setChecked(view, position);
            }

            // Returning true consumes the long press in both branches.
            return true;
        }
    };

    /**
     * Wraps each file in an ImageItem whose id is its index as a string and whose thumbnail path
     * is the thumbs folder of path plus the file's name. For two files a.jpg and b.jpg this gives
     * ids "0" and "1" and thumbnails thumbs/a.jpg and thumbs/b.jpg. A null array gives an empty
     * list.
     */
    public static ArrayList<ImageItem> convertFilesToImageItemsWithThumbs(String path, File[] files) {
        ArrayList<ImageItem> items = new ArrayList<ImageItem>();
        if (files == null) {
            return items;
        }

        String thumb;
        thumb = Common.getThumbsPath(path);
        int i = 0;
        for (File f : files) {
            ImageItem item = new ImageItem(String.valueOf(i), f.getPath(), null);
            item.setThumbPath(thumb + "/" + f.getName());
            items.add(item);
            i++;
        }

        return items;
    }

    /**
     * Resolves a content Uri to a File by reading the MediaStore DATA column of its first row;
     * returns null when the query returns no row, and onActivityResult checks for that null.
     */
    public static File convertImageUriToFile(Uri imageUri, Activity activity) {
        Cursor cursor = null;

        try {
            /*********** Which columns values want to get *******/
            String[] proj = {
                    MediaStore.Images.Media.DATA,
                    MediaStore.Images.Media._ID,
                    MediaStore.Images.ImageColumns.ORIENTATION
            };

            // The cursor comes from the activity's managed query.
            cursor = activity.managedQuery(
                    imageUri,         //  Get data for specific image URI
                    proj,             //  Which columns to return
                    null,             //  WHERE clause; which rows to return (all rows)
                    null,             //  WHERE clause selection arguments (none)
                    null              //  Order-by clause (none)
            );

            //  Get Query Data
            int columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);

            // When Utils.Version.isHoneyComb() holds, the activity stops managing the cursor,
            // leaving its closing to this method.
            if (Utils.Version.isHoneyComb()) {
                activity.stopManagingCursor(cursor);
            }

            // A Uri that matches no row returns null instead of building a File from a missing
            // path.
            if (!cursor.moveToFirst()) {
                cursor.close();
                return null;
            }

            String imagePath = cursor.getString(columnIndex);

            return new File(imagePath);
        } finally {
            if (cursor != null)
                cursor.close();
        }
    }

    /**
     * Returns true once the stored counter is above MAX_ELAPSED_VIEW_COUNT, for example 11 gives
     * true and 10 gives false.
     */
    private boolean isElapsedViewCount() {
        int val = mSharedPreferences.getInt(PREF_VIEW_COUNTER, 0);
        return (val > MAX_ELAPSED_VIEW_COUNT);
    }

    /**
     * apply() writes the zero in the background; later reads through the same SharedPreferences
     * object already see 0.
     */
    private void resetCounter() {
        mSharedPreferences.edit().putInt(PREF_VIEW_COUNTER, 0).apply();
    }

    /**
     * Pins the activity to its current orientation so a rotation cannot recreate it while
     * FixOrientation shows its dialog; unlockOrientation reverses this when the task ends.
     */
    private void lockOrientation() {
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            getActivity().setRequestedOrientation(
                    ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else {
            getActivity().setRequestedOrientation(
                    ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    /**
     * Returns rotation control to the sensor once the capture has been processed.
     */
    private void unlockOrientation() {
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
    }

    /**
     * restartLoader throws away the loader with this id and builds a new one through
     * onCreateLoader with fresh args; forceLoad starts it at once, and the result arrives in
     * onLoadFinished.
     */
    private void loadPhotos() {
        Bundle b = new Bundle();
        b.putString(EXTRA_ALBUM_PATH, albumPath);
        getLoaderManager().restartLoader(LOAD_PHOTOS_LOADER_ID, b, mLoadingPhotoCallback).forceLoad();
    }

    /**
     * Inserts an empty MediaStore row first so the camera has a Uri to write into, keeps that Uri
     * in iUri for onActivityResult, and marks the state ShowCamera. Any exception returns the
     * state to Idle.
     */
    private void takePicture() {
        try {
            setAppState(AppState.ShowCamera);

            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.TITLE, "temp.jpg");
            values.put(MediaStore.Images.Media.DESCRIPTION, "none");
            iUri = getActivity().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);

            Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, iUri);
            startActivityForResult(
                    cameraIntent,
                    CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE);

        } catch (Exception e) {
            setAppState(AppState.Idle);
            e.printStackTrace();
        }
    }

    /**
     * Sets RESULT_OK on the host activity so that whatever started it for a result is told the
     * album changed.
     */
    private void markAsDirty() {
        Activity activity = getActivity();
        activity.setResult(Activity.RESULT_OK);
    }

    /**
     * Opens the viewer at mPosition with request code VIEW_IMAGE_REQUEST_CODE, so a RESULT_OK from
     * the viewer reloads this grid; mPosition is then set to -1.
     */
    private void viewPicture() {
        Intent i = new Intent(getActivity(), PhotoViewActivity.class);
        i.putExtra("INTENT_ALBUM_PATH", albumPath);
        i.putExtra("INTENT_SELECTED_ITEM", mPosition);
        startActivityForResult(i, VIEW_IMAGE_REQUEST_CODE);

        mPosition = -1;
    }

    /**
     * Same viewer as viewPicture, but always starts at index 0 with the slideshow flag set, and
     * mPosition is left as it is.
     */
    private void playSlideShow() {
        Intent i = new Intent(getActivity(), PhotoViewActivity.class);
        i.putExtra("INTENT_ALBUM_PATH", albumPath);
        i.putExtra("INTENT_SELECTED_ITEM", 0);
        i.putExtra("INTENT_SLIDE_SHOW", true);
        startActivityForResult(i, VIEW_IMAGE_REQUEST_CODE);
    }

    /**
     * Only in the non-full version: destroys any earlier interstitial before creating a new one,
     * so at most one is held, then loads it.
     */
    private void initAds() {
        if (!MyLicenseMgr.isAppFullVersion(getContext())) {
            if (mInterstitial != null) {
                mInterstitial.destroy();
            }

            mInterstitial = new MultiAdsInterstitialV2(getActivity(),
                    getString(R.string.facebook_native_interstitial_placement_id),
                    getString(R.string.fb_test_device_id),
                    getString(R.string.admob_mediation_interstitial_unit_id),
                    "");

            // When the ad's playback finishes, the callback does the same as the
            // START_INTERSTITIAL_INTENT result: it marks the exit, prepares the next ad and posts
            // the event that opens the viewer.
            mInterstitial.load(new MultiAdsInterstitialV2.Callback() {
                @Override
                public void onPlayBackReady() {
                    setAppState(AppState.ExitInterstitial);
                    initAds();
                    BusStation.getBus().post(new EventMessage("View Pictures"));
                }
            });
        }
    }

    /**
     * onCreate reads these arguments only on first creation; after recreation the saved state is
     * used instead.
     */
    public static PhotoFragment newInstance(String albumName, String path, long folderId) {
        Bundle b = new Bundle();
        b.putString(EXTRA_ALBUM_NAME, albumName);
        b.putString(EXTRA_ALBUM_PATH, path);
        b.putLong(FOLDER_ID, folderId);
        PhotoFragment f = new PhotoFragment();
        f.setArguments(b);
        return f;
    }

    public AppState getAppState() {
        return mPictureMode;
    }

    /**
     * Makes the shared dialog non-cancelable with the processing title. pd exists only after
     * onCreateView, so callers such as RetainedFragment.onActivityCreated must run after that.
     */
    public MaterialDialog getProgressDialog() {
        pd.setCancelable(false);
        pd.setTitle(R.string.processing);
        return pd;
    }

    /**
     * Binds the grid to its adapter and starts the photo loader, using views that onCreateView has
     * already created.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        picEnc = FileFormatEncryptionDelegator.getFileFormatEncryptionDelegator(getActivity());

        FragmentManager fm = getActivity().getSupportFragmentManager();

        if (savedInstanceState != null) {
            mPosition = savedInstanceState.getInt(EXTRA_POSITION);
        }

        // Because the work fragment is retained, after a configuration change this lookup finds
        // the existing instance with its running tasks; a new one is created only when none is
        // registered under the tag.
        mWorkFragment = (RetainedFragment) fm.findFragmentByTag("work2");

        if (mWorkFragment == null) {
            mWorkFragment = new RetainedFragment();
            mWorkFragment.setTargetFragment(this, 0);

            // commit() runs later, so the work fragment's onActivityCreated, which asks this
            // fragment for its dialog, comes after this method.
            fm.beginTransaction().add(mWorkFragment, "work2").commit();
        }

        imageLoader = ImageLoader.getInstance(getActivity());

        RenderFactory renderFactory = new RenderFactory();
        renderFactory.register(RendererType.PHOTO, new PhotoContract.Creator());

        // The adapter starts with an empty list and is filled in onLoadFinished.
        adapter = new RenderMultiSelectRecyclerViewAdapter(
                getActivity(), Collections.EMPTY_LIST, renderFactory);
        // The image loader goes to PhotoContract renderers as an adapter extra.
        adapter.addExtra(PhotoContract.LOADER, imageLoader);
        adapter.setListener(mListener);
        photoGrid.setAdapter(adapter);

        photoGrid.setEmptyView(mEmptyView);

        Bundle b = new Bundle();
        b.putString(EXTRA_ALBUM_PATH, albumPath);

        // initLoader reuses an existing loader with this id and its last data; forceLoad is called
        // only when that loader is not started, so a new loader begins reading straight away.
        LoaderManager lm = getLoaderManager();
        lm.initLoader(LOAD_PHOTOS_LOADER_ID, b, mLoadingPhotoCallback);
        Loader<List<ImageItem>> loader = lm.getLoader(LOAD_PHOTOS_LOADER_ID);
        if (!loader.isStarted()) {
            loader.forceLoad();
        }
    }

    /**
     * Handles the result of the camera, the viewer and the interstitial by request code; each
     * branch also sets the matching AppState.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE:
                // After a successful capture the MediaStore row is turned into a file path, and
                // FixOrientation corrects the image and encrypts it into the album.
                if (resultCode == Activity.RESULT_OK) {
                    //Use imageUri here
                    File f = convertImageUriToFile(iUri, getActivity());
                    if (f != null) {
                        FixOrientation fo = new FixOrientation(f.getPath());
                        fo.execute();
                    }

                } else if (iUri != null) {
                    // A cancelled capture leaves the row inserted before launch empty.
                    getActivity().getContentResolver().delete(iUri, null, null);
                }

                // CameraExit is set whether the capture succeeded or was cancelled.
                setAppState(AppState.CameraExit);

                break;
            case VIEW_IMAGE_REQUEST_CODE:
                // RESULT_OK from the viewer means the album changed, so the grid reloads and the
                // change is passed on to this activity's caller; ViewImage is set in both cases.
                if (resultCode == Activity.RESULT_OK) {
                    refresh();
                    markAsDirty();
                }

                setAppState(AppState.ViewImage);
                break;
            // Same steps as the interstitial's playback callback in initAds.
            case START_INTERSTITIAL_INTENT:
                setAppState(AppState.ExitInterstitial);
                initAds();
                BusStation.getBus().post(new EventMessage("View Pictures"));
                break;
        }
    }

    /**
     * Gets the preferences, removes dialogs left under this fragment's tags so each one exists
     * only when this fragment shows it and sets its listener, and keeps the activity as callback
     * when it implements PhotoGalleryCallback.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(activity);

        FragmentManager fm = getActivity().getSupportFragmentManager();
        String[] tags = {SYSTEM_FOLDER_TAG, FOLDER_OPTION_TAG, ADD_FOLDER_TAG};

        for (String t : tags) {
            Fragment f = fm.findFragmentByTag(t);
            if (f != null) {
                fm.beginTransaction().remove(f).commit();
            }
        }

        // mCallback stays null for other activities, and ModeCallback checks for null before each
        // use.
        if (activity instanceof PhotoGalleryCallback) {
            mCallback = (PhotoGalleryCallback) activity;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);

        mRepo = new AlbumRepository();

        // First creation reads the factory arguments; recreation takes the saved values instead,
        // which also carry the camera Uri and the app state.
        if (savedInstanceState == null) {
            albumName = getArguments().getString(EXTRA_ALBUM_NAME);
            albumPath = getArguments().getString(EXTRA_ALBUM_PATH);
            folderId = getArguments().getLong(FOLDER_ID);
        } else {
            albumName = savedInstanceState.getString(EXTRA_ALBUM_NAME);
            albumPath = savedInstanceState.getString(EXTRA_ALBUM_PATH);
            folderId = savedInstanceState.getLong(FOLDER_ID);
            iUri = savedInstanceState.getParcelable(EXTRA_IMAGE_URI);

            String appState = savedInstanceState.getString(EXTRA_APP_STATE);
            // AppState.valueOf throws on null, so a missing name falls back to Idle.
            if (appState == null) {
                appState = AppState.Idle.name();
            }

            mPictureMode = AppState.valueOf(appState);
        }

        thumbnailsPath = albumPath + "/.thumbs";

        mInterstitialDelayTracker = new InterstitialDelayUtil(getContext());
        mMultiSelectUtils = new MultiSelectUtils<>();

        // Registered on the bus for the whole fragment lifetime; onDestroy unregisters it.
        BusStation.getBus().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_photos, container, false);

        // MaterialDialogs builds a determinate progress dialog here; each task replaces the
        // maximum with its item count through setMaxProgress.
        pd = MDialogHelper.getBuilder(getActivity())
                .progress(false,  150, true)
                .build();

        photoGrid = mView.findViewById(R.id.albumGrid);

        // The spacing decoration gets the same column count as the layout manager so the gaps line
        // up with the grid columns.
        int nColumn = getResources().getInteger(R.integer.photo_cols);
        int pSpacing = getResources().getDimensionPixelSize(R.dimen.album_spacing);
        GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), nColumn);

        photoGrid.setLayoutManager(layoutManager);

        photoGrid.addItemDecoration(new SpacingItemDecoration(nColumn, pSpacing, true));

        ViewStub stub = mView.findViewById(R.id.empty);
        mEmptyView = stub.inflate();

        TextView tv = mEmptyView.findViewById(R.id.text);
        tv.setText(R.string.err_no_photo);

        LinearLayout lay = mView.findViewById(R.id.rootView);
        adView = mView.findViewById(R.id.adView);
        // The full version removes the banner and never creates an interstitial, so mInterstitial
        // stays null and showAdsIfElapsed always opens the viewer directly.
        if (MyLicenseMgr.isAppFullVersion(getContext())) {
            lay.removeView(adView);
        } else {
            if (adView != null) {
                adView.load();
            }

            initAds();
        }

        return mView;
    }

    /**
     * Releases the banner, the image loader and the interstitial, and ends the bus registration
     * made in onCreate.
     */
    @Override
    public void onDestroy() {
        if (adView != null) {
            adView.destroy();
        }

        if (imageLoader != null) {
            imageLoader.stop();
        }

        if (mInterstitial != null) {
            mInterstitial.destroy();
        }

        BusStation.getBus().unregister(this);

        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.play:
                playSlideShow();
                break;
            case R.id.camera:
                // Without an available camera, a toast is shown instead of launching the capture.
                if (Utils.Camera.isCameraAvailable(getActivity())) {
                    takePicture();
                } else {
                    ToastUtils.show(getActivity(), R.string.err_camera_not_available);
                }
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        if (adView != null) {
            adView.pause();
        }

        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();

        if (adView != null) {
            adView.resume();
        }
    }

    /**
     * Saves every value that onCreate restores, plus the tap position that onActivityCreated reads
     * back.
     */
    @Override
    public void onSaveInstanceState(Bundle out) {
        super.onSaveInstanceState(out);

        out.putString(EXTRA_ALBUM_NAME, albumName);
        out.putString(EXTRA_ALBUM_PATH, albumPath);
        out.putLong(FOLDER_ID, folderId);
        out.putParcelable(EXTRA_IMAGE_URI, iUri);
        out.putString(EXTRA_APP_STATE, mPictureMode.name());
        out.putInt(EXTRA_POSITION, mPosition);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.photo_menu, menu);
    }

    /**
     * Every EventMessage on the bus opens the viewer, whatever its text; it also stores the
     * showing_ads flag and prepares the next interstitial.
     */
    @Subscribe
    public void receivedEvent(EventMessage eventMessage) {
        viewPicture();

        // show next ads
        mSharedPreferences.edit().putBoolean("showing_ads", true).apply();
        initAds();
    }

    public void refresh() {
        loadPhotos();
    }

    /**
     * Replaces any open copy of the folder picker and moves the checked items to the folder
     * chosen. A null folder or the album's own path shows a toast instead, and creating a new
     * folder from the picker moves the items there.
     */
    public void selectAlbumToMoveTo() {
        final FragmentManager fm = getActivity().getSupportFragmentManager();
        Fragment dFragment = fm.findFragmentByTag(SYSTEM_FOLDER_TAG);
        if (dFragment != null) {
            fm.beginTransaction().remove(dFragment).commit();
        }

        SystemFolderSelectDialog fd = new SystemFolderSelectDialog(0, getString(R.string.move_to));
        fd.setFolderListener(new SystemFolderSelectDialog.onSetFolderListener() {
            @Override
            public void setFolder(CFolder f) {
                if (f != null) {
                    // This is plain string equality, so a path that differs only by a trailing
                    // separator counts as a different folder.
                    if (!f.getPath().equals(albumPath)) {
                        moveTo(f.getPath());
                    } else {
                        ToastUtils.show(getActivity(), R.string.msg_selected_folder_same);
                    }
                } else {
                    ToastUtils.show(getActivity(), R.string.msg_selected_folder_empty);
                }
            }

            @Override
            public void createFolder() {
                // dismiss existing dialog
                Fragment dFragment = fm.findFragmentByTag(ADD_FOLDER_TAG);
                if (dFragment != null) {
                    fm.beginTransaction().remove(dFragment).commit();
                }

                FolderAddDialog fad = new FolderAddDialog();
                fad.setOnFinishListener(new FolderAddDialog.onFinish() {
                    @Override
                    public void onFinishFolderName(String folder) {
                        // do nothing
                    }

                    @Override
                    public void onFinishCalled(String path) {
                        // Only the path-only callback of the add-folder dialog starts the move;
                        // the other three callbacks ignore their result.
                        moveTo(path);
                    }

                    @Override
                    public void onFinishCalled() {
                        // do nothing
                    }

                    @Override
                    public void onFinishCalled(String path, long folderId) {
                        // do nothing
                    }
                });

                fad.show(getActivity().getSupportFragmentManager(), ADD_FOLDER_TAG);
            }

            @Override
            public void onCancel() {
                // do nothing
            }
        });

        fd.show(getActivity().getSupportFragmentManager(), SYSTEM_FOLDER_TAG);
    }

    public void setAppState(AppState status) {
        this.mPictureMode = status;
    }

    /**
     * Opens the viewer directly when the counter is at most 10, or when it is higher but no
     * interstitial is ready, in which case the state returns to Idle. With a counter of 11 and a
     * ready ad, the ad is shown and the counter reset, and the viewer opens later through the bus
     * event posted when the ad closes.
     */
    public void showAdsIfElapsed() {
        if (isElapsedViewCount()) {
            if ((mInterstitial != null) && mInterstitial.isReady()) {
                setAppState(AppState.ShowInterstitial);
                resetCounter();

                if (mInterstitial.isFacebook()) {
                    mInterstitial.showFacebookInterstitial();
                } else {
                    mInterstitial.showAdmobInterstitial(new AdmobAdCallback() {
                        @Override
                        public void onAdShowned() {
                            setAppState(AppState.ExitInterstitial);
                        }

                        @Override
                        public void onAdClosed() {
                            BusStation.getBus().post(new EventMessage("View Pictures"));
                        }
                    });
                }

                // Records the showing: a stored multiplier of 2 becomes 3, elapsed_time goes back
                // to 0 and ads_shown is set, all in one apply.
                int count = mSharedPreferences.getInt("elapsed_time_multiplier", 0);
                mSharedPreferences.edit()
                        .putInt("elapsed_time_multiplier", (count + 1))
                        .putLong("elapsed_time", 0)
                        .putBoolean("ads_shown", true)
                        .apply();

                mInterstitialDelayTracker.setLastShown();
            } else {
                setAppState(AppState.Idle);

                viewPicture();
            }
        } else {
            viewPicture();
        }
    }

    /**
     * Deletes the checked photos only when the delete button is chosen; markAsDirty runs as soon
     * as the user confirms, before the background delete has finished.
     */
    public void showDeleteConfirmation() {
        DialogHelper.promptQuestionDialog(getActivity(),
                R.string.delete_confirmation,
                R.string.delete_confirmation_ask,
                R.string.cancel,
                R.string.delete,
                new DialogHelper.OnDialogStatusChange() {
                    @Override
                    public void onStatusChange(boolean selection) {
                        if (selection) {
                            deleteSelection();
                            markAsDirty();
                        }
                    }
                });
    }

    /**
     * Started from the activity, so the picked result goes to the activity's onActivityResult
     * rather than this fragment's; the folder id travels as "_id".
     */
    public void showPhotoPicker() {
        Intent i = new Intent(getActivity(), GalleryActivity.class);
        i.putExtra("_id", folderId);
        getActivity().startActivityForResult(i, SELECT_IMAGE_ACTIVITY_REQUEST_CODE);
        getActivity().overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_up);
    }

    /**
     * Flips the selection of every item and redraws; updateDisplay needs an active selection mode.
     */
    public void toggleAll() {
        mMultiSelectUtils.toggleAll();
        adapter.notifyDataSetChanged();
        updateDisplay();
    }

    /**
     * An empty selection starts no task.
     */
    private void deleteSelection() {
        final List<ImageItem> checkedItems = mMultiSelectUtils.getCheckedItems();
        if (checkedItems.size() > 0) {
            mWorkFragment.startDelete(checkedItems.size(), checkedItems, albumPath);
        }
    }

    /**
     * Shows the export-folder dialog; a writable folder receives the items and can be stored as
     * the default under mDefaultLocation, while a folder that is not writable only shows a toast.
     */
    private void folderSelect(final List<ImageItem> items) {
        FolderOptionDialog fod = new FolderOptionDialog();
        fod.setDialogListener(new FolderOptionDialog.DialogListener() {
            @Override
            public void onPositiveButtonClick(String folder, boolean setDefault) {
                boolean writable = FileUtils.checkIfFolderWritable(folder);

                if (writable) {
                    if (setDefault) {
                        PreferenceManager.getDefaultSharedPreferences(getActivity())
                                .edit()
                                .putString("mDefaultLocation", folder)
                                .apply();
                    }

                    unhide(items, folder);
                    markAsDirty();
                } else {
                    ToastUtils.show(getActivity(), R.string.err_folder_not_writable);
                }
            }
        });

        fod.show(getActivity().getSupportFragmentManager(), FOLDER_OPTION_TAG);
    }

    private int getCheckedCount() {
        return (mMultiSelectUtils.getSelectedItemsCount());
    }

    private int getNumberOfSelectedPictures() {
        return getCheckedCount();
    }

    /**
     * Moves the checked items from this album to dest in the background; an empty selection does
     * nothing.
     */
    public void moveTo(String dest) {
        List<ImageItem> checked = mMultiSelectUtils.getCheckedItems();
        if (checked.size() > 0) {
            mWorkFragment.startMove(checked.size(), checked, albumPath, dest);
        }
    }

    /**
     * Shows a result dialog with a single done button; the tasks call it when they finish.
     */
    private void promptResult(String msg) {
        MaterialDialog.Builder builder = MDialogHelper.getBuilder(getActivity());
        builder = builder.iconRes(R.drawable.ic_about).title(R.string.result);
        builder = builder.content(msg);
        builder = builder.positiveText(R.string.done);
        builder.show();
    }

    /**
     * Asks for an export folder only when at least one item is checked.
     */
    public void selectFolderToUnhide() {
        final List<ImageItem> checked = mMultiSelectUtils.getCheckedItems();

        if (checked.size() > 0) {
            folderSelect(checked);
        }
    }

    /**
     * finish() leads to ModeCallback.onDestroyActionMode, which clears mMode and unchecks every
     * item.
     */
    private void removeActionMode() {
        if (mMode != null) {
            mMode.finish();
        }
    }

    private void resetCheckedPictures() {
        mMultiSelectUtils.setAllItemsChecked(false);
        adapter.notifyDataSetChanged();
    }

    /**
     * Toggles one item and refreshes the selected count in the title, so mMode must already be
     * set.
     */
    private void setChecked(View v, int position) {
        mMultiSelectUtils.toggleItem(v, position);
        updateDisplay();
    }

    /**
     * Starts the export task on the retained fragment, which decrypts each item into dest.
     */
    private void unhide(List<ImageItem> items, String dest) {
        mWorkFragment.start(items.size(), items, dest);
    }

    @SuppressLint("StringFormatMatches")
    private void updateDisplay() {
        // The title shows the current number of checked items through the selected string
        // resource.
        mMode.setTitle(getString(R.string.selected, getNumberOfSelectedPictures()));
    }

    /**
     * Headless fragment kept across configuration changes that runs the export, delete and move
     * tasks. Whenever its activity is recreated it asks the target PhotoFragment for that
     * fragment's new dialog and binds it to any running task.
     */
    public static class RetainedFragment extends Fragment {
        MaterialDialog pd;
        private MyAsyncTask myTask;
        private DeleteAsyncTask deleteTask;
        private MoveAsyncTask moveTask;
        private FileFormatEncryptionDelegator picEnc;

        /**
         * For each task still running, the new dialog gets that task's maximum and message, is
         * bound to the task and shown, so progress continues on screen after a rotation.
         */
        @Override
        public void onActivityCreated(Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);
            picEnc = FileFormatEncryptionDelegator
                    .getFileFormatEncryptionDelegator(getActivity());

            // The target is set in PhotoFragment.onActivityCreated, so the cast expects a
            // PhotoFragment.
            PhotoFragment f = (PhotoFragment) getTargetFragment();

            pd = f.getProgressDialog();

            if ((myTask != null) && (myTask.getStatus() == AsyncTask.Status.RUNNING)) {
                pd.setMaxProgress(myTask.getMax());
                pd.setContent(getString(R.string.msg_exporting_picture));
                myTask.setProgressDialog(pd);
                pd.show();
            }

            if ((deleteTask != null) && (deleteTask.getStatus() == AsyncTask.Status.RUNNING)) {
                pd.setMaxProgress(deleteTask.getMax());
                pd.setContent(getString(R.string.msg_deleting_picture));
                deleteTask.setProgressDialog(pd);
                pd.show();
            }

            if ((moveTask != null) && (moveTask.getStatus() == AsyncTask.Status.RUNNING)) {
                pd.setMaxProgress(moveTask.getMax());
                pd.setContent(getString(R.string.msg_moving_picture));
                moveTask.setProgressDialog(pd);
                pd.show();
            }
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Keeps this instance, and with it the task fields, when the activity is recreated.
            setRetainInstance(true);
        }

        @Override
        public void onDestroy() {
            super.onDestroy();
        }

        /**
         * Removes the dialog from every task so none of them touches a dialog of a destroyed
         * activity; progress updates and result handling are skipped until a dialog is bound
         * again.
         */
        @Override
        public void onDetach() {
            if (myTask != null) {
                myTask.setProgressDialog(null);
            }

            if (deleteTask != null) {
                deleteTask.setProgressDialog(null);
            }

            if (moveTask != null) {
                moveTask.setProgressDialog(null);
            }

            super.onDetach();
        }

        /**
         * Needs pd, so it only works after onActivityCreated has run; the dialog is bound before
         * execute because onPreExecute shows it.
         */
        public void start(int count, List<ImageItem> items, String dest) {
            myTask = new MyAsyncTask(count, items, dest);

            pd.setContent(getString(R.string.msg_exporting_picture));
            pd.setMaxProgress(count);
            myTask.setProgressDialog(pd);
            myTask.execute();
        }

        public void startDelete(int count, List<ImageItem> items, String albumPath) {
            deleteTask = new DeleteAsyncTask(count, items, albumPath);
            pd.setContent(getString(R.string.msg_deleting_picture));
            pd.setMaxProgress(count);
            deleteTask.setProgressDialog(pd);
            deleteTask.execute();
        }

        public void startMove(int count, List<ImageItem> items, String path, String dest) {
            moveTask = new MoveAsyncTask(count, items, path, dest);
            pd.setContent(getString(R.string.msg_moving_picture));
            pd.setMaxProgress(count);
            moveTask.setProgressDialog(pd);
            moveTask.execute();
        }

        /**
         * Export task: decrypts each listed picture into albumPath, which here is the destination
         * folder, and returns how many decryptions reported success. The varargs of execute are
         * ignored and the list from the constructor is used.
         */
        class MyAsyncTask extends AsyncTask<ImageItem, Integer, Integer> {
            MaterialDialog pd;
            private int total;
            private List<ImageItem> imagePaths;
            private int success = 0;
            private int index = 0;
            private String albumPath = null;

            public MyAsyncTask(int total, List<ImageItem> imagePaths, String albumPath) {
                this.total = total;
                this.imagePaths = imagePaths;
                this.albumPath = albumPath;
                this.index = 0;
                this.success = 0;
            }

            public int getMax() {
                return total;
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();

                // Calls show() on the bound dialog; the start methods always bind one before
                // execute.
                pd.show();
            }

            public void setProgressDialog(MaterialDialog pd) {
                this.pd = pd;
            }

            @Override
            protected Integer doInBackground(ImageItem... params) {
                for (ImageItem img : imagePaths) {
                    if (picEnc.decryptPicture(albumPath, img.getPath())) {
                        success++;
                    }

                    // Progress is published before the increment, so three items report 0, 1 and
                    // 2.
                    publishProgress(index);
                    index++;
                }

                return success;
            }

            @Override
            protected void onPostExecute(Integer result) {
                super.onPostExecute(result);

                // The dialog is dismissed, the grid reloaded, the result shown and selection mode
                // ended only while a dialog is bound.
                if (pd != null) {
                    pd.dismiss();

                    Fragment targetFragment = getTargetFragment();
                    if (targetFragment != null) {
                        PhotoFragment f = (PhotoFragment) targetFragment;
                        f.refresh();
                        f.markAsDirty();
                        // The message gets the success count, the total and the destination
                        // folder, for example 2 of 3 when one decryption fails.
                        f.promptResult(getString(R.string.msg_exported_result, result, total, albumPath));
                        f.removeActionMode();
                    }

                    // Asks Utils.Media to broadcast a media scan of the destination folder.
                    Utils.Media.sendScanMediaBroadcast(getActivity(), albumPath);
                }
            }

            @Override
            protected void onProgressUpdate(Integer... progress) {
                super.onProgressUpdate(progress);

                if (pd != null) {
                    pd.setProgress(progress[0]);
                }
            }
        }

        /**
         * Delete task: for each item it removes the picture file and then its thumbnail, skipping
         * either one that does not exist. The returned count is the number of items processed, so
         * it equals the list size.
         */
        public class DeleteAsyncTask extends MyAsyncTask {
            /**
             * A separate counter from the parent's; it is pre-incremented, so three items report
             * 1, 2 and 3.
             */
            private int index = 0;

            public DeleteAsyncTask(int total, List<ImageItem> imagePaths, String albumPath) {
                super(total, imagePaths, albumPath);
            }

            @Override
            protected Integer doInBackground(ImageItem... params) {
                int result = 0;

                for (ImageItem item : super.imagePaths) {
                    File f = new File(item.getPath());
                    if (f.exists()) {
                        f.delete();
                    }

                    f = new File(item.getThumbPath());
                    if (f.exists()) {
                        f.delete();
                    }

                    publishProgress(++index);
                    result++;
                }

                return result;

            }

            @Override
            protected void onPostExecute(Integer result) {
                // Same reporting steps as the export, with the deleted-result message and no media
                // scan.
                if (pd != null) {
                    pd.dismiss();

                    Fragment targetFragment = getTargetFragment();
                    if (targetFragment != null) {
                        PhotoFragment f = (PhotoFragment) targetFragment;
                        f.refresh();
                        f.markAsDirty();
                        f.promptResult(getString(R.string.msg_deleted_result, result, super.total));
                        f.removeActionMode();
                    }
                }
            }

            @Override
            protected void onProgressUpdate(Integer... progress) {
                super.onProgressUpdate(progress);

                if (pd != null) {
                    pd.setProgress(progress[0]);
                }
            }
        }

        /**
         * Move task: calls moveFileTo(dest) on each item and counts every item processed, so the
         * result equals the list size.
         */
        public class MoveAsyncTask extends MyAsyncTask {
            private String dest;
            private int index = 0;

            public MoveAsyncTask(int total, List<ImageItem> imagePaths, String albumPath, String dest) {
                super(total, imagePaths, albumPath);

                this.dest = dest;
                this.index = 0;
            }

            @Override
            protected Integer doInBackground(ImageItem... params) {
                int result = 0;

                for (ImageItem item : super.imagePaths) {
                    item.moveFileTo(dest);
                    // Pre-incremented like the delete task, so progress runs from 1 to the item
                    // count.
                    publishProgress(++index);
                    result++;
                }

                return result;

            }

            @Override
            protected void onPostExecute(Integer result) {
                // Same reporting steps as the delete, with the move-result message.
                if (pd != null) {
                    pd.dismiss();

                    Fragment targetFragment = getTargetFragment();
                    if (targetFragment != null) {
                        PhotoFragment f = (PhotoFragment) targetFragment;
                        f.refresh();
                        f.markAsDirty();
                        f.promptResult(getString(R.string.msg_move_result, result, super.total));
                        f.removeActionMode();
                    }
                }
            }

            @Override
            protected void onProgressUpdate(Integer... progress) {
                super.onProgressUpdate(progress);

                if (pd != null) {
                    pd.setProgress(progress[0]);
                }
            }
        }
    }

    /**
     * Inner task that ties the capture into the album: it locks the orientation and shows a
     * dialog, fixes the photo's rotation in the background, then encrypts the file into the album,
     * reloads, marks the album changed, checks position 0 and releases the orientation.
     */
    public class FixOrientation extends AsyncTask<Void, Void, Void> {
        ProgressDialog pd;
        String path;

        public FixOrientation(String path) {
            pd = new ProgressDialog(getActivity());
            this.path = path;

            pd.setMessage(getString(R.string.processing));
            pd.setCancelable(false);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd.show();
            lockOrientation();
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Only the orientation fix runs off the main thread.
            Utils.Camera.fixOrientation(path);
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            // Encryption into the album runs before refresh so the reload starts after the new
            // picture is in place.
            picEnc.encryptPicture(albumPath, path);
            refresh();
            markAsDirty();

            // Posted to the grid's message queue, so setItemChecked runs after this callback has
            // returned rather than at once.
            photoGrid.post(new Runnable() {
                @Override
                public void run() {
                    adapter.setItemChecked(0);
                }
            });

            if (pd != null) {
                pd.dismiss();
            }

            // Rotation is released only after the dialog is dismissed.
            unlockOrientation();
        }
    }

    /**
     * Callback for selection mode: it handles no menu items itself, tells the activity when the
     * mode starts and ends, and clears the selection at the end.
     */
    public class ModeCallback implements ActionMode.Callback {
        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            return false;
        }

        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            // The activity is told selection mode began when it implements PhotoGalleryCallback.
            if (mCallback != null) {
                mCallback.onMultiselect();
            }

            return true;
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            if (mCallback != null) {
                mCallback.onReset();
            }

            // State is cleared only for the mode currently stored, so ending a different mode
            // leaves the current mode and its selection as they are.
            if (mode == mMode) {
                mMode = null;
                resetCheckedPictures();
            }
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            // Returning false tells the framework the menu was not changed.
            return false;
        }
    }
}
