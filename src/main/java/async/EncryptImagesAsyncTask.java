/*
 * Encrypts a list of picked images into an album folder in the background, advancing a progress
 * dialog after each item and reporting the totals through OnCompleted. Items with a content Uri
 * are read as a stream through the ContentResolver, and the rest are read by file path. Each
 * successful item has its source removed through PictureEncryption and is added to the success
 * count. setProgressDialog must be called before execute, because onPreExecute shows the dialog
 * without checking it.
 */
package async;

import albums.ImageItem;

import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.os.AsyncTask;

import encryption.v1.PictureEncryption;
import encryption.v2.FileFormatEncryptionDelegator;

import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.ArrayList;

public class EncryptImagesAsyncTask extends AsyncTask<ImageItem, Integer, Integer> {
	private ArrayList<ImageItem> imagePaths;
	private String albumPath;
	private ContentResolver cr;
	/**
	 * total is the max passed in by the caller and handed back to OnCompleted; it is not computed
	 * from the list size.
	 */
	private int success, total;
	private int index;

	private final FileFormatEncryptionDelegator picEnc;
	private OnCompleted onCompleted;

	ProgressDialog pd;

	public interface OnCompleted {
		void onCompleted(int total, String albumPath, int success);
	}

	public EncryptImagesAsyncTask(ContentResolver contentResolver,
			FileFormatEncryptionDelegator picEnc, int max,
			ArrayList<ImageItem> selectedImages, String targetPath,
			OnCompleted re) {
		this.total = max;
		this.imagePaths = selectedImages;
		this.albumPath = targetPath;
		this.picEnc = picEnc;
		this.onCompleted = re;
		this.cr = contentResolver;

		this.index = 0;
		this.success = 0;
	}

	public int getMax() {
		return total;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		pd.show();
	}

	public void setProgressDialog(ProgressDialog pd) {
		this.pd = pd;
	}

	@Override
	protected Integer doInBackground(ImageItem... params) {
		for (ImageItem item : imagePaths) {
			boolean result;
			if (item.getUri() != null) {
				try {
					InputStream is = cr.openInputStream(item.getUri());
					result = picEnc.encryptPicture(albumPath, is);
				} catch (FileNotFoundException e) {
					e.printStackTrace();
					result = false;
				}
			} else {
				result = picEnc.encryptPicture(albumPath, item.getPath());
			}

			if (result) { // If encrypted successfully then we should
							// remove it
				try {
					PictureEncryption.removeFileFromStorageAndDatabase(cr,
							item.get_id());
				} catch (Exception e) {
					e.printStackTrace();
				}
				success++;
			}
			// index is published before it is incremented, so after the first item the dialog
			// shows 0; with 5 items it ends at 4.
			publishProgress(index);
			index++;
		}

		return success;
	}

	@Override
	protected void onPostExecute(Integer result) {
		super.onPostExecute(result);
		// The completion callback runs only when a dialog was set, since it sits inside this
		// check.
		if (pd != null) {
			pd.dismiss();
			if (onCompleted != null) {
				onCompleted.onCompleted(total, albumPath, result);
			}
		}
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
		super.onProgressUpdate(values);

		if (pd != null) {
			pd.setProgress(values[0]);
		}
	}
}
