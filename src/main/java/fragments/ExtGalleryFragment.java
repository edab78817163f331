/*
 * Shows the images of one local album in a grid with checkmarks and sends the checked ones to a
 * background import into a folder the user picks. onCreateView builds the views and a LocalAlbum
 * from bucketId and bucketName. onActivityCreated then fills items, either from a retained holder
 * fragment or from the album, and binds them to the grid. Cell clicks and select-all flip the
 * checked flag on the shared ImageItem objects, and updateDisplay recounts them to relabel the
 * hide button. The hide path runs hideHelper, hide, promptFolderSelection and importToFolder, and
 * ends in RetainedFragment, which keeps the ImportAsyncTask and its progress dialog alive across
 * activity recreation.
 */
package fragments;

import albums.ImageItem;
import albums.LocalAlbum;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.afollestad.materialdialogs.MaterialDialog;
import com.etiennelawlor.quickreturn.library.enums.QuickReturnViewType;
import com.etiennelawlor.quickreturn.library.listeners.QuickReturnListViewOnScrollListener;
import com.obbemex.photoLocker.MyFragment;
import com.obbemex.photoLocker.MyLicenseMgr;
import com.obbemex.photoLocker.PhotoPickerActivity;
import com.obbemex.photoLocker.R;
import com.obbemex.photoLocker.ads.SandwichNativeAdsView;
import com.nhaarman.listviewanimations.appearance.simple.AlphaInAnimationAdapter;
import com.nostra13.iuniversalimageloader.core.ImageLoader;

import encryption.v2.FileFormatEncryptionDelegator;

import folders.CFolder;

import fragments.adapter.ImageAdapter;

import java.util.ArrayList;
import java.util.Iterator;

import library.CheckableRelativeLayout;
import library.ToastUtils;

import tasks.ImportAsyncTask;

import util.MDialogHelper;
import util.Utils;

public class ExtGalleryFragment extends MyFragment {
    /**
     * Tags used to find the two retained fragments in the activity's fragment manager after
     * recreation; each must stay distinct from every other tag in that manager.
     */
    private static final String ASYNC_RETAINED_TAG = "ASYNC_RETAINED_FRAGMENT";
    /**
     * Bundle keys under which onSaveInstanceState stores the bucket; onCreate and onCreateView
     * read them back.
     */
    public static final String BUCKET_ID = "bucket_id";
    public static final String BUCKET_NAME = "bucket_name";
    private static final String RETAINED_TAG = "PHOTO_RETAINED_FRAGMENT";
    private SandwichNativeAdsView adView;
    private ImageAdapter adapter;
    private long bucketId;
    private String bucketName;
    private GridView gv;
    private ImageLoader imageLoader;
    /**
     * True means the next press of select-all checks everything; it starts true and only
     * toggleSelection flips it.
     */
    private boolean isSelectAll;
    /**
     * One list shared by the adapter, the counting helpers and the retained holder, so a checked
     * flag set on an ImageItem is seen by all of them.
     */
    private ArrayList<ImageItem> items;
    private LocalAlbum lAlbum;
    private LinearLayout mBottomPanel;
    /**
     * Dispatches by view id; only the hide and select-all views are given this listener in
     * onCreateView.
     */
    private View.OnClickListener mOnClickListener = v -> {
        switch (v.getId()) {
            case R.id.hide:
                hideHelper();
                return;
            case R.id.selectAll:
                toggleSelection();
                return;
            default:
                return;
        }
    };
    /**
     * Uses position directly as an index into items, the list the adapter was built from, and
     * flips both the cell and the model so they agree before the label is recounted.
     */
    private AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            ImageItem item = ExtGalleryFragment.this.items.get(position);
            if (item.isChecked()) {
                ((CheckableRelativeLayout) view).setChecked(false);
                item.setChecked(false);
            } else {
                ((CheckableRelativeLayout) view).setChecked(true);
                item.setChecked(true);
            }
            ExtGalleryFragment.this.updateDisplay();
        }
    };
    private PhotoPickerActivity mPhotoPickerActivity;
    private View mView;
    /**
     * mWorkFragment carries the item list across recreation; mImportFragment carries the running
     * import.
     */
    private PhotoRetainedFragment mWorkFragment;
    private RetainedFragment mImportFragment;
    private MaterialDialog pd;
    private TextView tvHide;
    private TextView tvSelectAll;

    /**
     * A fragment with no UI that setRetainInstance keeps across configuration changes. onDestroy
     * of the gallery stores items here and onActivityCreated reads them back. If the process
     * ended, it comes back with a null list.
     */
    public static class PhotoRetainedFragment extends Fragment {
        private ArrayList<ImageItem> imageItems;

        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setRetainInstance(true);
        }

        public void setImageItems(ArrayList<ImageItem> imageItems) {
            this.imageItems = imageItems;
        }

        public ArrayList<ImageItem> getImageItems() {
            return this.imageItems;
        }
    }

    /**
     * Owns the ImportAsyncTask so it outlives the activity. Its progress dialog is fetched again
     * from the target gallery each time onActivityCreated runs, because a dialog is tied to the
     * activity that built it.
     */
    public static class RetainedFragment extends Fragment {
        private ImportAsyncTask myTask;
        private MaterialDialog pd;
        private FileFormatEncryptionDelegator picEnc;

        public void onActivityCreated(Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);
            this.picEnc = FileFormatEncryptionDelegator.getFileFormatEncryptionDelegator(getActivity());
            // The target must be an ExtGalleryFragment whose onCreateView already built pd.
            // getProgressDialog also makes that dialog non-cancelable.
            this.pd = ((ExtGalleryFragment) getTargetFragment()).getProgressDialog();
            // A task still running after recreation is handed the new dialog and the dialog is
            // shown again, so the user keeps seeing progress.
            if (this.myTask != null && this.myTask.getStatus() == AsyncTask.Status.RUNNING) {
                this.pd.setTitle(getString(R.string.processing));
                this.pd.setContent(getString(R.string.msg_processing_picture));
                this.myTask.setProgressDialog(this.pd);
                this.pd.show();
            }
        }

        public void onCreate(Bundle arguments) {
            super.onCreate(arguments);
            setRetainInstance(true);
        }

        public void onDestroy() {
            // Runs only when this retained fragment is really destroyed, not on rotation, so the
            // shared image memory cache survives a configuration change.
            ImageLoader.getInstance(getActivity()).clearMemoryCache();
            super.onDestroy();
        }

        /**
         * Drops the task's dialog reference so it stops updating a dialog of the departing
         * activity; onActivityCreated gives it a new one.
         */
        public void onDetach() {
            if (this.myTask != null) {
                this.myTask.setProgressDialog(null);
            }
            super.onDetach();
        }

        /**
         * Builds a new task on each call, since an AsyncTask can execute only once. pd must
         * already be set by onActivityCreated. The selection reaches the task through the
         * constructor, so execute gets an empty array.
         */
        public void start(int selectedCount, ArrayList<ImageItem> selectedImages, String destPath) {
            this.myTask = new ImportAsyncTask(this, selectedCount, selectedImages, destPath);
            this.pd.setTitle(getString(R.string.processing));
            this.pd.setContent(getString(R.string.msg_processing_picture));
            this.myTask.setProgressDialog(this.pd);
            this.myTask.execute(new ImageItem[0]);
        }

        /**
         * cancel(true) may interrupt the worker thread; with no task started it does nothing.
         */
        public void cancelBackgroundTask() {
            if (this.myTask != null) {
                this.myTask.cancel(true);
            }
        }
    }

    public static class Tag {
        public ImageView chkImage;
        public ImageView iv;
        public CheckableRelativeLayout layout;
    }

    /**
     * Bucket 0 with an empty name is the default until setAlbum or restored state supplies the
     * real album.
     */
    public ExtGalleryFragment() {
        this.bucketId = 0;
        this.bucketName = "";
        this.isSelectAll = true;
    }

    /**
     * The arguments bundle is empty; the album is supplied later through setAlbum.
     */
    public static ExtGalleryFragment newInstance() {
        Bundle args = new Bundle();
        ExtGalleryFragment f = new ExtGalleryFragment();
        f.setArguments(args);
        return f;
    }

    /**
     * Non-cancelable so the back button cannot dismiss the dialog while an import runs; pd exists
     * only after onCreateView.
     */
    public MaterialDialog getProgressDialog() {
        this.pd.setCancelable(false);
        return this.pd;
    }

    /**
     * Lets the host check whether this fragment already shows a given bucket before calling
     * setAlbum.
     */
    public boolean isMatch(long bucketId) {
        return this.bucketId == bucketId;
    }

    /**
     * The cast throws if the host activity is not a PhotoPickerActivity.
     */
    public void markAsDirty() {
        ((PhotoPickerActivity) getActivity()).markAsDirty();
    }

    /**
     * Runs after onCreateView, so gv and lAlbum already exist. A retained list found by tag means
     * recreation, and it is reused with its checked states. Otherwise, or when the holder was
     * recreated after the process ended and holds no list, the album is loaded fresh.
     */
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        FragmentManager fm = getActivity().getSupportFragmentManager();
        // A non-null result means the fragment survived recreation and still holds its state.
        this.mWorkFragment = (PhotoRetainedFragment) fm.findFragmentByTag(RETAINED_TAG);
        this.mImportFragment = (RetainedFragment) fm.findFragmentByTag(ASYNC_RETAINED_TAG);
        if (this.mWorkFragment == null) {
            this.mWorkFragment = new PhotoRetainedFragment();
            this.mWorkFragment.setTargetFragment(this, 0);
            // commit is asynchronous, so items are loaded straight from the album here instead of
            // through the new holder.
            fm.beginTransaction().add(this.mWorkFragment, RETAINED_TAG).commit();
            this.items = this.lAlbum.getFiles();
        } else {
            this.items = this.mWorkFragment.getImageItems();
            if (this.items == null) {
                this.items = this.lAlbum.getFiles();
            }
        }
        if (this.mImportFragment == null) {
            this.mImportFragment = new RetainedFragment();
            this.mImportFragment.setTargetFragment(this, 0);
            fm.beginTransaction().add(this.mImportFragment, ASYNC_RETAINED_TAG).commit();
        }
        // AlphaInAnimationAdapter fades cells in over 1000 ms and needs the grid through
        // setAbsListView before it is set as the grid's adapter.
        this.adapter = new ImageAdapter(this.imageLoader, getContext(), this.items);
        AlphaInAnimationAdapter animAdapter = new AlphaInAnimationAdapter(this.adapter);
        animAdapter.setAbsListView(this.gv);
        animAdapter.getViewAnimator().setAnimationDurationMillis(1000);
        this.gv.setAdapter(animAdapter);
        // Refreshes the hide label, because a restored list can already contain checked items.
        updateDisplay();
    }

    /**
     * mPhotoPickerActivity stays null when the host is some other activity.
     */
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (activity instanceof PhotoPickerActivity) {
            this.mPhotoPickerActivity = (PhotoPickerActivity) activity;
        }
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // Restores the bucket early; onCreateView reads the same keys again before building the
        // LocalAlbum.
        if (savedInstanceState != null) {
            this.bucketId = savedInstanceState.getLong(BUCKET_ID);
            this.bucketName = savedInstanceState.getString(BUCKET_NAME);
        }
        this.imageLoader = ImageLoader.getInstance(getActivity());
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.mView = inflater.inflate(R.layout.gallery_photo_layout, null);
        if (savedInstanceState != null) {
            this.bucketName = savedInstanceState.getString(BUCKET_NAME);
            this.bucketId = savedInstanceState.getLong(BUCKET_ID);
        }
        LinearLayout mRootView = (LinearLayout) this.mView.findViewById(R.id.rootView);
        this.adView = (SandwichNativeAdsView) this.mView.findViewById(R.id.adView);
        // A full version removes the ad view from the layout; otherwise the ad is loaded when the
        // view exists.
        if (MyLicenseMgr.isAppFullVersion(getContext())) {
            mRootView.removeView(this.adView);
        } else if (this.adView != null) {
            this.adView.load();
        }
        this.gv = (GridView) this.mView.findViewById(R.id.galleryGrid);
        this.mBottomPanel = (LinearLayout) this.mView.findViewById(R.id.bottomPanel);
        this.tvSelectAll = (TextView) this.mView.findViewById(R.id.selectAll);
        this.tvHide = (TextView) this.mView.findViewById(R.id.hide);
        // The album is built from the current bucket, with the id passed as an int.
        this.lAlbum = new LocalAlbum(getActivity(), "image", (int) this.bucketId, true, this.bucketName);
        this.gv.setOnItemClickListener(this.mOnItemClickListener);
        // The bottom panel hides on scroll and snaps. applyDimension with COMPLEX_UNIT_DIP turns 48
        // dp into pixels, for example 144 px at density 3.0.
        QuickReturnListViewOnScrollListener scrollListener = new QuickReturnListViewOnScrollListener.Builder(QuickReturnViewType.FOOTER).footer(this.mBottomPanel).minFooterTranslation((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 48.0f, getResources().getDisplayMetrics())).isSnappable(true).build();
        this.gv.setOnScrollListener(scrollListener);
        this.tvHide.setOnClickListener(this.mOnClickListener);
        this.tvSelectAll.setOnClickListener(this.mOnClickListener);
        // progress(true, 0) makes an indeterminate spinner dialog; RetainedFragment reuses it
        // through getProgressDialog.
        this.pd = MDialogHelper.getBuilder(getActivity()).progress(true, 0).build();
        return this.mView;
    }

    public void onDestroy() {
        if (this.adView != null) {
            this.adView.destroy();
        }
        // Stores the current list, with its checked flags, in the holder so a recreated gallery
        // keeps the selection; mWorkFragment is set in onActivityCreated.
        this.mWorkFragment.setImageItems(this.items);
        this.imageLoader.stop();
        super.onDestroy();
    }

    public void onPause() {
        if (this.adView != null) {
            this.adView.pause();
        }
        super.onPause();
    }

    public void onResume() {
        super.onResume();
        if (this.adView != null) {
            this.adView.resume();
        }
    }

    /**
     * Only the bucket id and name are saved; the album and its list are rebuilt from them.
     */
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(BUCKET_NAME, this.bucketName);
        outState.putLong(BUCKET_ID, this.bucketId);
    }

    /**
     * Uses folder id -1 as the default when the host is not the picker. A chosen folder, or one
     * created from this dialog, leads to importToFolder with its path.
     */
    private void promptFolderSelection() {
        long defaultFolderId = -1;
        if (getActivity() instanceof PhotoPickerActivity) {
            defaultFolderId = ((PhotoPickerActivity) getActivity()).getDefaultFolderId();
        }
        SystemFolderSelectDialog dlg = new SystemFolderSelectDialog(defaultFolderId, getString(R.string.select_folder));
        dlg.setFolderListener(new SystemFolderSelectDialog.onSetFolderListener() {
            public void onCancel() {
            }

            public void setFolder(CFolder cfolder) {
                ExtGalleryFragment.this.importToFolder(cfolder.getPath());
            }

            // Opens FolderAddDialog in its default save mode; only the single-path callback acts,
            // and that dialog calls it after it has created the folder.
            public void createFolder() {
                ToastUtils.show(ExtGalleryFragment.this.getActivity(), R.string.create_folder);
                FolderAddDialog dlg = new FolderAddDialog();
                dlg.setOnFinishListener(new FolderAddDialog.onFinish() {
                    public void onFinishCalled(String filePath, long folderId) {
                    }

                    public void onFinishCalled(String filePath) {
                        ExtGalleryFragment.this.importToFolder(filePath);
                    }

                    public void onFinishFolderName(String folderName) {
                    }

                    public void onFinishCalled() {
                    }
                });
                dlg.show(ExtGalleryFragment.this.getActivity().getSupportFragmentManager(), "fad");
            }
        });
        dlg.show(getActivity().getSupportFragmentManager(), "fsd");
    }

    /**
     * Takes a snapshot of the checked items at this moment, so later clicks do not change what
     * gets imported.
     */
    private void importToFolder(String path) {
        ArrayList<ImageItem> selectedImages = getCheckedItemList();
        this.mImportFragment.start(selectedImages.size(), selectedImages, path);
    }

    /**
     * Walks the whole list on every call, so each click costs time proportional to the album size.
     */
    private int getSelectedItemsCount() {
        int count = 0;
        Iterator<ImageItem> it = this.items.iterator();
        while (it.hasNext()) {
            if (it.next().isChecked()) {
                count++;
            }
        }
        return count;
    }

    /**
     * Returns true as soon as one checked item is off primary storage; an empty selection returns
     * false.
     */
    private boolean isSecondaryStorage() {
        Iterator<ImageItem> it = getCheckedItemList().iterator();
        while (it.hasNext()) {
            if (!Utils.Storage.isPrimaryStorage(it.next().getPath())) {
                return true;
            }
        }
        return false;
    }

    // On KitKat, files on secondary storage cannot be modified, so warn instead of hiding them
    private void hideHelper() {
        if (!Utils.Version.isKitkat()) {
            hide();
        } else if (isSecondaryStorage()) {
            showKitKatFilePermissionIssueDialog();
        } else {
            hide();
        }
    }

    private void showKitKatFilePermissionIssueDialog() {
        MaterialDialog.Builder builder = MDialogHelper.getBuilder(getActivity());
        builder.title(R.string.warning);
        builder.content(R.string.kitkat_storage_issue);
        builder.positiveText(R.string.ok);
        builder.show();
    }

    /**
     * With nothing checked, a toast appears in place of the folder prompt.
     */
    private void hide() {
        if (getSelectedItemsCount() > 0) {
            promptFolderSelection();
        } else {
            ToastUtils.show(getActivity(), R.string.err_no_pic_selected);
        }
    }

    /**
     * HideWarningDialogFragment.shouldShow decides whether the warning is shown at all.
     */
    public void showWarning() {
        if (HideWarningDialogFragment.shouldShow(getContext())) {
            new HideWarningDialogFragment().show(getFragmentManager(), "");
        }
    }

    /**
     * "Done" ends the picker with RESULT_OK. "Hide more" only closes the dialog so the
     * user can keep selecting.
     */
    public void promptResult(int successCount, int total) {
        // For example, successCount 3 and total 5 format msg_import_result with 3 and 5.
        MaterialDialog.Builder builder = MDialogHelper.getBuilder(getActivity());
        builder.iconRes(R.drawable.ic_about).title(R.string.result);
        builder.content(getString(R.string.msg_import_result, new Object[]{Integer.valueOf(successCount), Integer.valueOf(total)}));
        builder.positiveText(R.string.done);
        builder.negativeText(R.string.hide_more);
        builder.callback(new MaterialDialog.ButtonCallback() {
            public void onPositive(MaterialDialog dialog) {
                super.onPositive(dialog);
                ExtGalleryFragment.this.getActivity().setResult(Activity.RESULT_OK);
                ExtGalleryFragment.this.getActivity().finish();
            }

            public void onNegative(MaterialDialog dialog) {
                super.onNegative(dialog);
                dialog.dismiss();
            }
        });
        builder.show();
    }

    /**
     * Builds a new list in items order; it is empty when nothing is checked.
     */
    private ArrayList<ImageItem> getCheckedItemList() {
        ArrayList<ImageItem> selectedItems = new ArrayList();
        Iterator<ImageItem> it = this.items.iterator();
        while (it.hasNext()) {
            ImageItem item = it.next();
            if (item.isChecked()) {
                selectedItems.add(item);
            }
        }
        return selectedItems;
    }

    /**
     * Reloads from lAlbum and passes the same new list to the adapter, so the grid and the
     * counters keep reading the same objects.
     */
    public void refresh() {
        this.items = this.lAlbum.getFiles();
        this.adapter.changeData(this.items);
        updateDisplay();
    }

    /**
     * Sets every item, then notifies the adapter so visible cells redraw with the new state.
     */
    public void selectAlls(boolean flag) {
        Iterator<ImageItem> it = this.items.iterator();
        while (it.hasNext()) {
            it.next().setChecked(flag);
        }
        this.adapter.notifyDataSetChanged();
    }

    /**
     * First press checks all and relabels the button unselect-all; the next press clears all and
     * restores select-all.
     */
    private void toggleSelection() {
        if (this.isSelectAll) {
            selectAlls(true);
            this.isSelectAll = false;
            this.tvSelectAll.setText(R.string.unselect_all);
        } else {
            selectAlls(false);
            this.isSelectAll = true;
            this.tvSelectAll.setText(R.string.select_all);
        }
        updateDisplay();
    }

    /**
     * For example, 4 checked items give hide_no formatted with 4; 0 gives the plain hide label.
     */
    private void updateDisplay() {
        int count = getSelectedItemsCount();
        if (count > 0) {
            this.tvHide.setText(getString(R.string.hide_no, new Object[]{Integer.valueOf(count)}));
        } else {
            this.tvHide.setText(getString(R.string.hide));
        }
    }

    /**
     * Does nothing before onActivityCreated has set mImportFragment.
     */
    public void cancelBackgroundtask() {
        if (this.mImportFragment != null) {
            this.mImportFragment.cancelBackgroundTask();
        }
    }

    /**
     * Needs an attached activity for the LocalAlbum, and refresh needs the adapter built in
     * onActivityCreated.
     */
    public void setAlbum(long bucketId, String bucketName) {
        this.bucketId = bucketId;
        this.bucketName = bucketName;
        this.lAlbum = new LocalAlbum(getActivity(), "image", (int) bucketId, true, bucketName);
        refresh();
    }
}
