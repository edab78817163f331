/*
 * Follows the same flow as the file-path orientation task, but the photo arrives as an input
 * stream. The stream is copied to a uniquely named temporary JPEG, which is rotated and then
 * encrypted into the album. The source entry is deleted afterwards when it was set. The dialog and
 * the orientation lock bracket the background work.
 */
package fragments.mvp.photo.tasks;

import android.app.ProgressDialog;
import android.net.Uri;
import android.os.AsyncTask;

import com.obbemex.photoLocker.R;

import encryption.v2.FileFormatEncryptionDelegator;

import fragments.mvp.photo.IPhotoContract;

import java.io.File;
import java.io.InputStream;

import library.FileUtils;

import util.Utils;

public class FixOrientationSSAsyncTask extends AsyncTask<Void, Void, Void> {
    private ProgressDialog pd;
    private String path;
    private final String albumPath;
    private final FileFormatEncryptionDelegator delegator;
    private final IPhotoContract.IView view;
    private final InputStream is;
    private final File tempDir;
    private Uri source;

    public FixOrientationSSAsyncTask(FileFormatEncryptionDelegator delegator, String albumPath, InputStream is, File tempDir, IPhotoContract.IView view){
        this.delegator = delegator;
        this.view = view;
        this.is = is;
        this.tempDir = tempDir;
        this.albumPath = albumPath;
        setupProgressDialog();
    }

    /**
     * This setter is optional and chainable. Call it before execute, because doInBackground reads
     * source on the worker thread and skips the delete when source is null.
     */
    public FixOrientationSSAsyncTask setSource(Uri source) {
        this.source = source;
        return this;
    }

    private void setupProgressDialog(){
        pd = new ProgressDialog(view.getActivity());
        pd.setMessage(view.getContext().getString(R.string.processing));
        pd.setCancelable(false);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        pd.show();
        view.lockOrientation();
    }

    @Override
    protected Void doInBackground(Void... params) {
        String uuid = FileUtils.getUUID();
        // A fresh UUID name keeps repeated imports from overwriting one another in the shared temp
        // directory. The path takes the form tempDir/<uuid>.jpg.
        String tmpFilePath = tempDir + "/" + uuid + ".jpg";
        // If the copy fails, nothing else runs: the photo is not rotated, encrypted or deleted.
        // onPostExecute still reloads the view.
        if (storage.scopedstorage.utils.FileUtils.copy(is, new File(tmpFilePath))) {
            Utils.Camera.fixOrientation(tmpFilePath);
            // Once hidden, the camera's own copy leaves the gallery, as on the file route.
            if (delegator.encryptPicture(albumPath, tmpFilePath) && source != null) {
                view.getContext().getContentResolver().delete(source, null, null);
            }
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
        view.reloadPhotos();
        view.markAsDirty();

        if (pd != null){
            pd.dismiss();
        }
        view.photoGridSetCheckedPosition();
        view.unlockOrientation();
    }
}
