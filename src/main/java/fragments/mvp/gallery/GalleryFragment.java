/*
 * Shows the device's pictures in a grid so the user can select some and hide them into an album
 * picked from a toolbar spinner. It acts as the passive view of IGalleryContract. It forwards
 * clicks, item taps, album choice and lifecycle events to GalleryPresenter, and renders only what
 * the presenter asks for: the image list, the progress dialog, button labels and prompts. On
 * Android 11 with scoped storage, the import result dialog waits for a delete confirmation.
 * Meanwhile count, total and URIs sit in fields that are saved with instance state, so they
 * outlast recreation.
 */
package fragments.mvp.gallery;

import albums.ImageItem;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.ViewModelStoreOwner;

import com.afollestad.materialdialogs.MaterialDialog;
import com.etiennelawlor.quickreturn.library.enums.QuickReturnViewType;
import com.etiennelawlor.quickreturn.library.listeners.QuickReturnListViewOnScrollListener;
import com.obbemex.photoLocker.MyFragment;
import com.obbemex.photoLocker.R;
import com.obbemex.photoLocker.ads.SandwichNativeAdsView;
import com.nhaarman.listviewanimations.appearance.simple.AlphaInAnimationAdapter;
import com.norbsoft.typefacehelper.TypefaceHelper;
import com.nostra13.iuniversalimageloader.core.ImageLoader;

import fragments.FolderAddDialog;
import fragments.HideWarningDialogFragment;
import fragments.SystemFolderSelectDialog;
import fragments.adapter.ImageAdapter;

import java.util.ArrayList;
import java.util.List;

import library.ToastUtils;

import storage.StorageUtils;

import util.MDialogHelper;

public class GalleryFragment extends MyFragment implements
        IGalleryContract.View,
        View.OnClickListener, AdapterView.OnItemClickListener {

    private static final String TAG = "GalleryFragment";
    private static String EXTRA_COUNT = "count";
    private static String EXTRA_TOTAL = "total";
    private static String EXTRA_URIS = "uris";
    /**
     * Ties the delete-confirmation answer in onActivityResult back to the request sent by
     * requestDeletePermission.
     */
    private final int REQUEST_PERM_DELETE = 9912;
    /**
     * Created in onCreate, which runs before onCreateView and onCreateOptionsMenu, both of which
     * call into it.
     */
    IGalleryContract.Presenter mPresenter;
    private ImageLoader imageloader;
    private ImageAdapter adapter;
    private TextView tvSelectAll;
    private TextView tvHide;
    private MaterialDialog pd;
    /**
     * mCount, mTotal and mUriCollection hold a pending import result between the delete request
     * and its answer; onActivityResult clears them after showing the dialog.
     */
    private int mCount;
    private int mTotal;
    private List<Uri> mUriCollection;
    private GridView gv;
    private SandwichNativeAdsView adView;
    private LinearLayout cont;
    private Spinner toolbarSpinner;

    /**
     * Done sets RESULT_OK and finishes the host activity, so its caller learns that data changed;
     * the other button only dismisses, leaving the user in the gallery to hide more.
     */
    private void promptDialog(int count, int total, List<Uri> uriCollection) {
        MaterialDialog.Builder builder = MDialogHelper.getBuilder(getActivity());
        builder.iconRes(R.drawable.ic_about)
                .title(R.string.result);
        // The message receives count then total, for example 3 and 5 when three of five pictures
        // were imported.
        builder.content(getString(R.string.msg_import_result, count, total));
        builder.positiveText(R.string.done);
        builder.negativeText(R.string.hide_more);
        builder.callback(new MaterialDialog.ButtonCallback() {
            @Override
            public void onNegative(MaterialDialog dialog) {
                super.onNegative(dialog);
                dialog.dismiss();

            }

            @Override
            public void onPositive(MaterialDialog dialog) {
                super.onPositive(dialog);
                getActivity().setResult(Activity.RESULT_OK);
                getActivity().finish();
            }
        });

        builder.show();
    }

    /**
     * On Android 11+ MediaStore.createDeleteRequest asks the user to confirm deleting the original
     * media. The answer comes back through onActivityResult under requestCode. If sending fails,
     * the error is only logged, so no result dialog appears.
     */
    @RequiresApi(api = Build.VERSION_CODES.R)
    private void requestDeletePermission(Context context, List<Uri> uriList, int requestCode) {
        Log.d(TAG, "requestDeletePermission: " + uriList.toString());
        PendingIntent pi = MediaStore.createDeleteRequest(context.getContentResolver(), uriList);
        try {
            startIntentSenderForResult(pi.getIntentSender(), requestCode, null, 0, 0, 0, null);
        } catch (IntentSender.SendIntentException e) {
            e.printStackTrace();
        }
    }

    @Override
    public Context getContext() {
        return super.getContext();
    }

    @Override
    public void initAdvertisement() {
        if (adView != null) {
            adView.load();
        }
    }

    @Override
    public void loadImages(ArrayList<ImageItem> imageItems) {
        // changeData swaps in the new list, and notifyDataSetChanged then rebinds the grid through
        // the animation wrapper.
        adapter.changeData(imageItems);
        adapter.notifyDataSetChanged();
    }

    /**
     * Lets the host activity report a changed result to its caller.
     */
    @Override
    public void markAsDirty() {
        ((GalleryActivity) getActivity()).markAsDirty();
    }

    @Override
    public void notifyImagesUpdated() {
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // resultCode is not checked here, so the dialog appears whether or not the user confirmed
        // deletion. The fields are cleared afterwards so a later result cannot reuse them.
        if (requestCode == REQUEST_PERM_DELETE) {
            promptDialog(mCount, mTotal, mUriCollection);

            mCount = 0;
            mTotal = 0;
            mUriCollection = null;
        }
    }

    @Override
    public void onClick(View v) {
        int vid = v.getId();
        // Only the hide and select-all views are given this listener in onCreateView.
        switch (vid) {
            case R.id.hide:
                mPresenter.onHidePressed();
                break;

            case R.id.selectAll:
                mPresenter.onTogglePressed();
                break;

        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);

        // The presenter receives this fragment as its view, together with a new GalleryModel.
        mPresenter = new GalleryPresenter(this, new GalleryModel());

        imageloader = ImageLoader.getInstance(getActivity());

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.gallery_menu, menu);

        MenuItem spinner = menu.findItem(R.id.spinner_menu);

        View actionView = spinner.getActionView();

        // The spinner sits inside the action view of the spinner_menu item; its id comes from
        // another module's R class.
        toolbarSpinner = (Spinner) actionView.findViewById(com.obbemex.houseads.R.id.spinner);

        // Requested only after toolbarSpinner is assigned, because setAlbums and setSelectedAlbum
        // write into it.
        mPresenter.loadAlbums();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.gallery_photo_layout, null);
        cont = (LinearLayout) v.findViewById(R.id.rootView);
        adView = (SandwichNativeAdsView) v.findViewById(R.id.adView);
        gv = (GridView) v.findViewById(R.id.galleryGrid);
        tvSelectAll = (TextView) v.findViewById(R.id.selectAll);
        tvHide = (TextView) v.findViewById(R.id.hide);

        LinearLayout bottomPanel = (LinearLayout) v.findViewById(R.id.bottomPanel);

        // The presenter restores its own saved state first; the fragment then restores its pending
        // import result.
        mPresenter.onCreateView(savedInstanceState);

        if (savedInstanceState != null) {
            mTotal = savedInstanceState.getInt(EXTRA_TOTAL);
            mCount = savedInstanceState.getInt(EXTRA_COUNT);
            // Recovers a pending import result when the fragment was recreated while the delete
            // confirmation was open, so onActivityResult can still show the dialog.
            mUriCollection = savedInstanceState.getParcelableArrayList(EXTRA_URIS);
        }

        // The bottom panel acts as a quick-return footer. Its minimum translation is 48 dp
        // converted to pixels for the current density, for example 144 px at density 3.0.
        QuickReturnListViewOnScrollListener scrollListener = new QuickReturnListViewOnScrollListener.Builder(
                QuickReturnViewType.FOOTER)
                .footer(bottomPanel)
                .minFooterTranslation(
                        (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 48,
                                getResources().getDisplayMetrics()))
                .isSnappable(true)
                .build();

        gv.setOnScrollListener(scrollListener);

        // Starts empty; loadImages fills it once the presenter has the images.
        adapter = new ImageAdapter(imageloader, getContext(), new ArrayList<ImageItem>());

        // Wraps the adapter so grid items fade in over 1000 ms; setAbsListView gives the animator
        // the grid it works on.
        AlphaInAnimationAdapter animationAdapter = new AlphaInAnimationAdapter(adapter);
        animationAdapter.setAbsListView(gv);
        animationAdapter.getViewAnimator().setAnimationDurationMillis(1000);
        gv.setAdapter(animationAdapter);
        // With no images, the empty view is shown in place of the grid.
        gv.setEmptyView(v.findViewById(R.id.empty));
        gv.setOnItemClickListener(GalleryFragment.this);

        tvHide.setOnClickListener(this);
        tvSelectAll.setOnClickListener(this);

        MaterialDialog.Builder builder = MDialogHelper.getBuilder(getActivity());
        // A single indeterminate dialog is built once and reused by progressShow,
        // progressSetTitle, progressSetContent and progressHide. It is made non-cancelable so the
        // user cannot dismiss it while the presenter is working.
        pd = builder.progress(true, 0).build();
        pd.setCancelable(false);

        return v;
    }

    @Override
    public void onDestroy() {
        mPresenter.onDestroy();
        // Stops the image loader's pending work as the fragment goes away.
        imageloader.stop();
        super.onDestroy();
    }

    @Override
    public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
        mPresenter.onImageItemClick(view, position);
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
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mPresenter.onSaveInstanceState(outState);

        outState.putInt(EXTRA_TOTAL, mTotal);
        outState.putInt(EXTRA_COUNT, mCount);

        // Copied into an ArrayList because putParcelableArrayList takes that type; null is stored
        // when nothing is pending, and restoring then yields null again.
        ArrayList<Uri> rawList = mUriCollection != null ? new ArrayList<>(mUriCollection) : null;
        outState.putParcelableArrayList(EXTRA_URIS, rawList);
    }

    @Override
    public void progressHide() {
        pd.dismiss();
    }

    @Override
    public void progressSetContent(String content) {
        pd.setContent(content);
    }

    @Override
    public void progressSetTitle(String title) {
        pd.setTitle(title);
    }

    @Override
    public void progressShow() {
        pd.show();
    }

    @Override
    public void promptAddFolderSelection(FolderAddDialog.onFinish finish) {
        // Shown through the host activity's fragment manager under the tag "fad"; the presenter's
        // callback receives the result.
        FolderAddDialog fad = new FolderAddDialog();
        fad.setOnFinishListener(finish);
        fad.show(getActivity().getSupportFragmentManager(), "fad");
    }

    @Override
    public void promptFolderSelection(SystemFolderSelectDialog.onSetFolderListener listener) {
        // -1 is used when the host is not a GalleryActivity, the same value the activity keeps
        // when no id was passed.
        long defaultId = -1;
        if (getActivity() instanceof GalleryActivity) {
            GalleryActivity ga = (GalleryActivity) getActivity();
            defaultId = ga.getDefaultFolderId();
        }

        SystemFolderSelectDialog fsd = new SystemFolderSelectDialog(defaultId,
                getString(R.string.select_folder));
        fsd.setFolderListener(listener);
        fsd.show(getActivity().getSupportFragmentManager(), "fsd");
    }

    @Override
    public void promptImportResults(int count, int total, List<Uri> uriCollection) {
        // On Android 11 and later with scoped storage, the result is stored and the dialog waits
        // for the user's answer to the MediaStore delete request. Otherwise the dialog shows at
        // once.
        if (StorageUtils.isScopedStorage(getContext()) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            mCount = count;
            mTotal = total;
            mUriCollection = uriCollection;
            requestDeletePermission(getContext(), mUriCollection, REQUEST_PERM_DELETE);
        } else {
            promptDialog(count, total, uriCollection);
        }

    }

    @Override
    public void removeAdvertisement() {
        // Detaches the ad view from the root container.
        cont.removeView(adView);
    }

    @Override
    public void resumeAdvertisement() {
        if (adView != null) {
            adView.resume();
        }
    }

    @Override
    public void setAlbums(String[] albums) {
        // An anonymous adapter applies the app typeface to each closed-spinner row, reusing
        // convertView when given and otherwise inflating album_spinner_row.
        ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(
                this.getContext(), R.layout.album_spinner_row, android.R.id.text1, albums
        ) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {

                if (convertView == null) {
                    LayoutInflater inflater = getLayoutInflater();
                    convertView = inflater.inflate(R.layout.album_spinner_row, parent, false);
                }

                // Applied on every bind, recycled rows included, so a reused view keeps the
                // typeface.
                TypefaceHelper.typeface(convertView);
                TextView title = (TextView) convertView.findViewById(android.R.id.text1);

                String item = getItem(position);

                title.setText(item);
                return convertView;
            }
        };
        // Dropdown rows use the platform layout, because only getView is overridden, so they do
        // not get the custom typeface.
        arrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        toolbarSpinner.setAdapter(arrayAdapter);

        // A Spinner normally reports its initial selection as well, so the presenter hears about
        // the first position once the adapter is set.
        toolbarSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                mPresenter.onAlbumSelected(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    @Override
    public void setSelectedAlbum(int position) {
        // A changed position fires onItemSelected, which calls back into
        // mPresenter.onAlbumSelected.
        toolbarSpinner.setSelection(position);
    }

    @Override
    public void showAlbumNotFound() {
        Toast.makeText(getContext(), getString(R.string.err_albums_not_found),
                Toast.LENGTH_LONG).show();
    }

    @Override
    public void showKitKatFilePermissionIssueDialog() {
        MaterialDialog.Builder builder = MDialogHelper.getBuilder(getActivity());
        builder.title(R.string.warning);
        builder.content(R.string.kitkat_storage_issue);
        builder.positiveText(R.string.ok);

        builder.show();
    }

    @Override
    public void showNoPictureSelected() {
        ToastUtils.show(getActivity(), R.string.err_no_pic_selected);
    }

    @Override
    public void showWarningDialog() {
        // The hide warning appears only outside scoped storage, and only while
        // HideWarningDialogFragment.shouldShow allows it.
        if (!StorageUtils.isScopedStorage(getContext())) {
            if (HideWarningDialogFragment.shouldShow(getContext())) {
                HideWarningDialogFragment dialog = new HideWarningDialogFragment();
                dialog.show(getFragmentManager(), "");
            }
        }
    }

    @Override
    public void stopAdvertisement() {
        if (adView != null) {
            adView.pause();
        }
    }

    @Override
    public void updateHideStatus(String text) {
        tvHide.setText(text);
    }

    @Override
    public void updateSelectAllButton(String text) {
        tvSelectAll.setText(text);
    }

    /**
     * Both return this fragment, so observers and view models obtained through them are scoped to
     * its lifecycle.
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
