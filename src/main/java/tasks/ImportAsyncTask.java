/*
 * Encrypts a list of gallery images into an album on a background thread and deletes each original
 * from storage and the media database once it is encrypted. Progress appears in a MaterialDialog
 * as "(index/total)". When the task ends, the dialog is dismissed, and the target
 * ExtGalleryFragment is refreshed and shown the success count. setProgressDialog must be called
 * before execute, because onPreExecute shows the dialog without a null check.
 */
package tasks;

import albums.ImageItem;

import android.content.ContentResolver;
import android.os.AsyncTask;

import androidx.fragment.app.Fragment;

import com.afollestad.materialdialogs.MaterialDialog;
import com.obbemex.photoLocker.R;

import encryption.v1.PictureEncryption;
import encryption.v2.FileFormatEncryptionDelegator;

import fragments.ExtGalleryFragment;

import java.util.ArrayList;

public class ImportAsyncTask extends AsyncTask<ImageItem, Integer, Integer> {
    /**
     * The denominator shown in the dialog; it is passed in separately and is not derived from
     * imagePaths.
     */
    private           int                             total;
    private           int                             index;
    private           ArrayList<ImageItem> imagePaths;
    private           String                          albumPath;
    private           ContentResolver                 cr;
    private MaterialDialog pd;
    private Fragment fragment;
    private           int                             success;

    private final FileFormatEncryptionDelegator picEnc;


    public ImportAsyncTask(Fragment fragment, int total, ArrayList<ImageItem> imagePaths,
                           String albumPath) {
        
        this.total = total;
        this.imagePaths = imagePaths;
        this.albumPath = albumPath;
        this.fragment = fragment;
        this.picEnc = FileFormatEncryptionDelegator.getFileFormatEncryptionDelegator(fragment.getContext());

        this.cr = fragment.getContext().getContentResolver();
        index = 0;
        success = 0;
    }

    public int getMax() {
        return total;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        pd.show();
    }

    public void setProgressDialog(MaterialDialog pd) {
        this.pd = pd;
    }

    /**
     * The varargs given to execute are ignored, and the images come from imagePaths. Cancelling
     * stops before the next image, so the returned count covers only the images handled so far.
     */
    @Override
    protected Integer doInBackground(ImageItem... params) {

        for (ImageItem item : imagePaths) {
            if (isCancelled()) {
                break;
            }

            if (picEnc.encryptPicture(albumPath, item.getPath())) {
                // A failed delete is only logged, and the image still counts as a success because
                // it was encrypted.
                try {
                    PictureEncryption.removeFileFromStorageAndDatabase(cr, item.get_id());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                success++;
            }

            // Publishes the index after incrementing it, so the dialog reads 1/N for the first
            // image and N/N for the last.
            index++;
            publishProgress(index);
        }

        return success;
    }
    
    
    @Override
    protected void onPostExecute(Integer result) {
        // If the task is cancelled, AsyncTask calls onCancelled instead, so none of this runs. The
        // refresh and result prompt happen only when a dialog was set and a target fragment
        // exists. That target must be an ExtGalleryFragment, or the cast throws.
        super.onPostExecute(result);

        if (pd != null) {
            pd.dismiss();
            Fragment targetFrag = fragment.getTargetFragment();
            if (targetFrag != null) {
                ExtGalleryFragment gp = (ExtGalleryFragment) targetFrag;
                gp.refresh();
                gp.markAsDirty();
                gp.promptResult(result, total);
                gp.showWarning();
            }    
        } 
    }
    

    @Override
    protected void onProgressUpdate(Integer... progress) {
        super.onProgressUpdate(progress);

        if (pd != null) {
            pd.setContent(fragment.getString(R.string.msg_processing_picture) + "(" + progress[0] +
                "/" + getMax() + ")");
        }
    }
}
