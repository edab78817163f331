/*
 * Receives images shared from other apps through ACTION_SEND or ACTION_SEND_MULTIPLE, resolves
 * each shared uri to a file path and media-store id, and lets the user pick or create a
 * destination folder before encrypting the images into it. onCreate builds the ImageItem list,
 * then hideHelper either blocks secondary-storage paths on KitKat or shows a folder picker. The
 * picker's setFolder callback and the FolderAddDialog path callback both lead to
 * importPicturesToFolder. The import runs in an EncryptImagesAsyncTask owned by a retained,
 * UI-less fragment, so the task survives configuration changes, and the result dialog closes the
 * activity.
 */
package com.obbemex.photoLocker;

import albums.ImageItem;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.util.Log;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import async.EncryptImagesAsyncTask;

import com.obbemex.photoLocker.ads.NativeMultiAdsView;

import encryption.v1.EncryptionUtils;
import encryption.v2.FileFormatEncryptionDelegator;

import folders.CFolder;

import fragments.FolderAddDialog;
import fragments.SystemFolderSelectFragment;

import java.util.ArrayList;

import library.FileUtils;
import library.ToastUtils;

import util.DialogHelper;
import util.PermissionUtils;
import util.Utils;

public class SendToActivity extends MyFragmentActivity
        implements SystemFolderSelectFragment.onSetFolderListener {

    private static final String TAG = "SendToActivity";
    /**
     * Items resolved from the incoming intent; stays null when the action is neither send action,
     * and is passed unchanged to the import when a folder is chosen.
     */
    private ArrayList<ImageItem> imageItems;
    /**
     * Created once in onCreate and handed out through getProgressDialog to the retained fragment,
     * which attaches it to the running task.
     */
    private ProgressDialog pd;
    /**
     * Looked up by the "work" tag, or created and added, in onCreate; it owns the encryption task
     * across activity recreation.
     */
    private RetainedFragment mWorkFragment;
    /**
     * Set once an import starts and restored from the "is_called" key, so a recreated activity
     * skips parsing the intent and showing the picker again.
     */
    private boolean isImportCalled;
    private NativeMultiAdsView mNativeAdsBanner;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_container_send_to);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setIcon(R.drawable.ic_launcher);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }

        setTitle(R.string.select_folder);

        // Without writable external storage the alert is shown and setup stops here; its OK button
        // finishes the activity.
        if (!FileUtils.isWritable()) {
            noSdCardAlert();
            return;
        }

        if (!EncryptionUtils.setupEncryptionKey(this)) {
            finish();
            ToastUtils.log("Unable to setup encryption key");
        }

        pd = new ProgressDialog(this);

        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        String action = intent.getAction();

        // Restored before the isImportCalled check below, which decides whether the intent is
        // handled at all.
        if (savedInstanceState != null) {
            isImportCalled = savedInstanceState.getBoolean("is_called");
        }

        FragmentManager fragmentManager = getSupportFragmentManager();

        // Dialogs restored from a previous instance under the "fsd" and "fad" tags are removed;
        // "fad" is the tag createFolder uses for FolderAddDialog.
        Fragment f = fragmentManager.findFragmentByTag("fsd");

        if (f != null) {
            fragmentManager.beginTransaction().remove(f).commit();
        }

        Fragment f1 = fragmentManager.findFragmentByTag("fad");

        if (f1 != null) {
            fragmentManager.beginTransaction().remove(f1).commit();
        }

        // Android 13 and above use a separate permission check; when permissions are missing, the
        // rationale dialog finishes the activity on either button.
        if (!(Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU ? PermissionUtils.hasPermissionsAndroid13AndAbove(this) : PermissionUtils.hasPermissions(this))) {
            DialogHelper.alert(this,
                    R.string.important,
                    R.string.permission_rationale,
                    R.string.ok,
                    R.string.cancel,
                    (dialog, which) -> finish(), (dialog, which) -> finish());
        }

        if (!isImportCalled) {

            // A single share reads one uri from EXTRA_STREAM and goes through the single-uri
            // resolver, while a multiple share goes through the list resolver, which differs by
            // API level.
            if (Intent.ACTION_SEND.equals(action)) {
                if (bundle.containsKey(Intent.EXTRA_STREAM)) {
                    imageItems = getImageItems((Uri) bundle.getParcelable(Intent.EXTRA_STREAM));

                    if (imageItems != null) {
                        hideHelper(imageItems);
                    }
                }
            } else if (Intent.ACTION_SEND_MULTIPLE.equals(action)) {
                imageItems = getImageItems(intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM));

                if (imageItems != null) {
                    hideHelper(imageItems);
                }
            }
        }

        // The fragment retains itself, so after recreation the existing instance is found here and
        // a new one is added only on first creation.
        mWorkFragment = (RetainedFragment) fragmentManager.findFragmentByTag("work");

        if (mWorkFragment == null) {
            mWorkFragment = new RetainedFragment();
            fragmentManager.beginTransaction().add(mWorkFragment, "work").commit();
        }

        setupAds();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("is_called", isImportCalled);
    }

    /**
     * Android 9 and above try a document-id lookup in the media store first; older versions query
     * each uri directly.
     */
    private ArrayList<ImageItem> getImageItems(ArrayList<Uri> uriList) {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            return _getImageItemsAboveOreo(uriList);
        }

        return _getImageItems(uriList);
    }

    /**
     * A uri whose query gives no row or no DATA column adds nothing. Any other exception ends the
     * loop, and the items gathered so far are returned.
     */
    private ArrayList<ImageItem> _getImageItems(ArrayList<Uri> uriList) {

        ArrayList<ImageItem> imageItemArrayList = new ArrayList<>();

        try {

            for (Uri uri : uriList) {
                Log.d(TAG, "getImageItems: uri path: " + uri.getPath());
                // The query passes no projection, so every provider column comes back; only the
                // DATA column is required for an item to be added.
                Cursor cursor = getContentResolver().query(uri, null, null, null, null);

                if (cursor.moveToFirst() && cursor.getColumnIndex(MediaStore.MediaColumns.DATA) != -1) {
                    final String path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA));
                    // If the _ID column is missing, picId stays "-1" and cpUri stays null, but the
                    // item is still added with its path.
                    String picId = "-1";
                    Uri cpUri = null;

                    try {
                        picId = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media._ID));
                        cpUri = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, cursor.getInt(cursor.getColumnIndex(MediaStore.Images.Media._ID)));

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    imageItemArrayList.add(new ImageItem(picId, path, cpUri));

                }

                // The cursor is closed per uri before the next query starts.
                cursor.close();
            }

        } catch (Exception e) {

            e.printStackTrace();
        }

        return imageItemArrayList;
    }

    /**
     * A uri that is not a document uri is looked up as a single share is. Only uris that resolve
     * to a non-null path are kept. An exception returns the partial list.
     */
    @RequiresApi(api = Build.VERSION_CODES.P)
    private ArrayList<ImageItem> _getImageItemsAboveOreo(ArrayList<Uri> uriList) {
        ArrayList<ImageItem> imageItemArrayList = new ArrayList<>();

        try {

            for (Uri uri : uriList) {

                // Example: a media document whose id is "image:42" resolves through the
                // media-store row with _ID 42; a uri giving null falls back to the direct query,
                // which adds zero or one item.
                ImageItem imageItem = getImageRealPath(uri);

                if (imageItem != null) {
                    imageItemArrayList.add(imageItem);
                } else {
                    imageItemArrayList.addAll(_getImageItems(uri));
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return imageItemArrayList;

    }

    /**
     * Single-uri entry point used for ACTION_SEND.
     */
    private ArrayList<ImageItem> getImageItems(Uri uri) {
        return _getImageItems(uri);
    }

    /**
     * Returns at most one item, and an empty list when there is no resolver, no cursor, no row or
     * no DATA column.
     */
    private ArrayList<ImageItem> _getImageItems(Uri uri) {

        ArrayList<ImageItem> imageItemArrayList = new ArrayList<>();

        ContentResolver contentResolver = getContentResolver();
        if (contentResolver == null) {
            return imageItemArrayList;
        }

        try {
            final Cursor cursor = contentResolver.query(uri, null, null, null, null);

            // A null cursor is skipped here, unlike the list variant, and yields an empty list.
            if (cursor != null) {

                if (cursor.moveToFirst() && cursor.getColumnIndex(MediaStore.MediaColumns.DATA) != -1) {
                    final String path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA));
                    String picId = "-1";
                    Uri cpUri = null;

                    try {
                        picId = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media._ID));
                        cpUri = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, cursor.getInt(cursor.getColumnIndex(MediaStore.Images.Media._ID)));

                    } catch (Exception e) {
                        e.printStackTrace();
                    }


                    imageItemArrayList.add(new ImageItem(picId, path, cpUri));

                }

                cursor.close();
            }

        } catch (Exception e) {

            e.printStackTrace();
        }

        return imageItemArrayList;
    }

    /**
     * On KitKat, if any item path lies outside primary storage, a warning dialog replaces the
     * folder picker and finishes the activity when dismissed; on other versions the picker is
     * always shown. An empty list passes the storage check and shows the picker.
     */
    private void hideHelper(ArrayList<ImageItem> imageItems) {
        if (Utils.Version.isKitkat()) {

            if (isSecondaryStorage(imageItems)) {
                showKitKatFilePermissionIssueDialog();
                return;
            }

            folderSelection(imageItems);
        } else {
            folderSelection(imageItems);
        }
    }

    /**
     * The picker is added to R.id.contents only when that container is empty, so a recreated
     * activity keeps the restored picker instead of stacking a second one.
     */
    private void folderSelection(ArrayList<ImageItem> imageItems) {
        FragmentManager fragmentManager = getSupportFragmentManager();

        Fragment fragment = fragmentManager.findFragmentById(R.id.contents);

        if (fragment == null) {
            fragment = SystemFolderSelectFragment.newInstance(-1, getString(R.string.select_folder));
            fragmentManager.beginTransaction()
                    .add(R.id.contents, fragment)
                    .commit();

        } else {
            SystemFolderSelectFragment folderSelectFragment = (SystemFolderSelectFragment) fragment;
        }
    }

    /**
     * The banner is optional in the layout; the lifecycle methods below forward pause, resume and
     * destroy only when it was found.
     */
    private void setupAds() {
        mNativeAdsBanner = (NativeMultiAdsView) findViewById(R.id.adView);

        if (mNativeAdsBanner != null) {
            mNativeAdsBanner.load();
        }
    }

    /**
     * Called by the folder picker through its listener. The dialog's path callback starts the
     * import into the new folder, the no-argument callback finishes the activity, and the other
     * two callbacks do nothing. It is shown under the "fad" tag, which onCreate removes on
     * recreation.
     */
    @Override
    public void createFolder() {

        final FolderAddDialog fragment = new FolderAddDialog();
        fragment.setOnFinishListener(new FolderAddDialog.onFinish() {
            @Override
            public void onFinishCalled(String path) {
                importPicturesToFolder(imageItems, path);
            }

            @Override
            public void onFinishCalled(String folderName, long cid) {

            }
            @Override
            public void onFinishFolderName(String name) {

            }

            @Override
            public void onFinishCalled() {
                finish();
            }
        });
        fragment.show(getSupportFragmentManager(), "fad");
    }

    /**
     * Reconfigures and returns the same shared dialog on every call, as a horizontal,
     * non-cancelable bar; the caller sets its message and maximum.
     */
    public ProgressDialog getProgressDialog() {
        pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        pd.setCancelable(false);
        pd.setTitle(R.string.processing);
        return pd;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (mNativeAdsBanner != null) {
            mNativeAdsBanner.destroy();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        if (mNativeAdsBanner != null) {
            mNativeAdsBanner.pause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mNativeAdsBanner != null) {
            mNativeAdsBanner.resume();
        }
    }

    private void noSdCardAlert() {

        new AlertDialog.Builder(this)
                .setIcon(R.drawable.ic_launcher)
                .setTitle(R.string.app_name)
                .setMessage(R.string.err_required_sd)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                }).show();
    }

    /**
     * The flag is set before the task starts so a recreation during the import does not restart
     * folder selection; total is the list size.
     */
    private void importPicturesToFolder(ArrayList<ImageItem> imageItems, String path) {

        isImportCalled = true;
        if (mWorkFragment != null) {
            mWorkFragment.start(imageItems.size(), imageItems, path);
        }
    }

    /**
     * Non-cancelable, so only the Done button closes it, and that finishes the activity.
     */
    public void promptResult(String message) {
        AlertDialog.Builder builderInner = new AlertDialog.Builder(this);

        builderInner
                .setIcon(R.drawable.ic_about)
                .setTitle(R.string.result);

        builderInner.setMessage(message);
        builderInner.setCancelable(false);
        builderInner.setPositiveButton(
                R.string.done,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                });
        builderInner.show();
    }

    /**
     * Cancelling the picker ends the share without importing anything.
     */
    @Override
    public void onCancel() {
        finish();
    }

    /**
     * An existing folder was chosen; its path becomes the import target.
     */
    @Override
    public void setFolder(CFolder folder) {
        importPicturesToFolder(imageItems, folder.getPath());
    }

    private void showKitKatFilePermissionIssueDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.warning);
        builder.setMessage(R.string.kitkat_storage_issue);
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        });

        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                finish();
            }
        });
        builder.show();
    }

    /**
     * Returns true at the first non-null path not on primary storage; null items and null paths
     * are skipped, and an empty list gives false.
     */
    private boolean isSecondaryStorage(ArrayList<ImageItem> imageItems) {

        for (ImageItem imageItem : imageItems) {
            if (imageItem != null) {
                String path = imageItem.getPath();

                if (path != null) {
                    final boolean isPrimaryStorage = Utils.Storage.isPrimaryStorage(path);

                    if (!isPrimaryStorage) {
                        return true;
                    }
                }
            }
        }

        return false;
    }

    /**
     * Returns null on any failure, such as a non-document uri, an id without a colon, no matching
     * row or a null DATA value; the caller then falls back to the direct query. The cursor is
     * closed in finally on every path.
     */
    @Nullable
    @RequiresApi(api = Build.VERSION_CODES.P)
    private ImageItem getImageRealPath(Uri uri) {
        Cursor cursor = null;
        try {
            String wholeID = DocumentsContract.getDocumentId(uri);

            // Split at colon, use second item in the array
            String id = wholeID.split(":")[1];

            // column[0] is DATA, whose index is read below to get the path.
            String[] column = {MediaStore.Images.Media.DATA, MediaStore.Images.Media._ID};

            // where id is equal to
            String sel = MediaStore.Images.Media._ID + "=?";

            // Looks up the single media-store image whose _ID equals the id part, passed as a
            // selection argument.
            cursor = getContentResolver().
                    query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                            column, sel, new String[]{id}, null);

            if (cursor != null) {

                int columnIndex = cursor.getColumnIndex(column[0]);

                if (cursor.moveToFirst()) {
                    // The content uri is rebuilt from the row's _ID, the same value as id.
                    Uri cpUri = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, cursor.getInt(cursor.getColumnIndex(MediaStore.Images.Media._ID)));

                    String imagePath = cursor.getString(columnIndex);

                    if (imagePath != null) {
                        return new ImageItem(id, imagePath, cpUri);
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return null;
    }

    /**
     * Headless fragment; setRetainInstance keeps this instance, and with it myTask and picEnc,
     * across activity recreation, while pd is fetched again from each new activity.
     */
    public static class RetainedFragment extends Fragment {

        /**
         * The current activity's progress dialog, replaced each time onActivityCreated runs.
         */
        ProgressDialog pd;
        private EncryptImagesAsyncTask myTask;
        private FileFormatEncryptionDelegator picEnc;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // retain this fragment
            setRetainInstance(true);
        }

        @Override
        public void onDestroy() {
            super.onDestroy();
        }


        /**
         * Runs on each attach to a new activity. Failing key setup finishes the host; otherwise a
         * running task is given the new dialog with its message and maximum restored, so progress
         * shows again after rotation.
         */
        @Override
        public void onActivityCreated(Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);

            if (!EncryptionUtils.setupEncryptionKey(getActivity())) {
                Toast.makeText(getActivity(), getString(R.string.err_key_failure), Toast.LENGTH_SHORT).show();
                getActivity().finish();
                return;
            }

            picEnc = FileFormatEncryptionDelegator.getFileFormatEncryptionDelegator(getActivity());

            pd = ((SendToActivity) getActivity()).getProgressDialog();

            if (myTask != null && myTask.getStatus() == AsyncTask.Status.RUNNING) {
                pd.setMessage(getString(R.string.msg_processing_picture));
                pd.setMax(myTask.getMax());
                myTask.setProgressDialog(pd);
                pd.show();
            }
        }

        /**
         * Must follow onActivityCreated, which sets picEnc and pd. The completion callback checks
         * getActivity because the task may finish while detached. Example: 3 of 5 images imported
         * into a folder formats msg_import_result with 3, 5 and that path.
         */
        public void start(int total, ArrayList<ImageItem> imageItems, String path) {

            myTask = new EncryptImagesAsyncTask(getActivity().getContentResolver(),
                    picEnc, total, imageItems, path, new EncryptImagesAsyncTask.OnCompleted() {
                @Override
                public void onCompleted(int total, String path, int result) {
                    if (getActivity() != null) {
                        String resultText = getActivity().getString(R.string.msg_import_result, result, total, path);
                        ((SendToActivity) getActivity()).promptResult(resultText);
                    }
                }
            });

            pd.setMessage(getString(R.string.msg_processing_picture));
            pd.setMax(total);
            myTask.setProgressDialog(pd);
            myTask.execute();
        }

        /**
         * The task's dialog is cleared before detaching; onActivityCreated hands it the next
         * activity's dialog.
         */
        @Override
        public void onDetach() {
            if (myTask != null) {
                myTask.setProgressDialog(null);
            }

            super.onDetach();
        }

    }
}
