/*
 * Rotates a photo at a file path to its correct orientation and encrypts it into an album in the
 * background, behind a progress dialog that cannot be cancelled. The view's orientation is locked
 * before the work and unlocked after the photos reload. The constructor builds the dialog from the
 * view's activity, so the task must be created while that activity exists.
 */
package fragments.mvp.photo.tasks;

import android.app.ProgressDialog;
import android.os.AsyncTask;

import com.obbemex.photoLocker.R;

import encryption.v2.FileFormatEncryptionDelegator;

import fragments.mvp.photo.IPhotoContract;

import util.Utils;

public class FixOrientationAsyncTask extends AsyncTask<Void, Void, Void> {
    private ProgressDialog pd;
    private String path;
    private final String albumPath;
    private final FileFormatEncryptionDelegator delegator;
    private final IPhotoContract.IView view;

    public FixOrientationAsyncTask(FileFormatEncryptionDelegator delegator, String albumPath, String path, IPhotoContract.IView view){
        this.delegator = delegator;
        this.view = view;
        this.path = path;
        this.albumPath = albumPath;
        pd = new ProgressDialog(view.getActivity());
        pd.setMessage(this.view.getContext().getString(R.string.processing));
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
        // Orientation is fixed on the plain file before encryption, so the stored copy keeps the
        // corrected rotation.
        Utils.Camera.fixOrientation(path);
        delegator.encryptPicture(albumPath, path);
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
