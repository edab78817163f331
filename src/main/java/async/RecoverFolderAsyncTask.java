/*
 * Recovers the folder through PhotoLockerUtils on a background thread and notifies an optional
 * Callback before and after the work. Screen orientation is locked from onPreExecute until
 * onPostExecute. The background step waits ten seconds before it calls recoverFolder.
 */
package async;

import android.app.Activity;
import android.os.AsyncTask;

import com.obbemex.photoLocker.mvp.utils.OrientationUtils;

import util.PhotoLockerUtils;

public class RecoverFolderAsyncTask extends AsyncTask<Void, Void, Void> {
	private PhotoLockerUtils mPhotoLockerUtils;
	private Activity mActivity;
	private Callback mCallback;
	private OrientationUtils mOrientationUtils;

	public interface Callback {
		public void onPreExecute();

		public void onPostExecute();
	}

	public RecoverFolderAsyncTask(Activity activity,
			PhotoLockerUtils photoLockerUtils, Callback callback) {
		this.mPhotoLockerUtils = photoLockerUtils;
		this.mActivity = activity;
		this.mOrientationUtils = new OrientationUtils(activity);
		mCallback = callback;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		mOrientationUtils.lockOrientation(true);
		if (mCallback != null) {
			mCallback.onPreExecute();
		}
	}

	@Override
	protected Void doInBackground(Void... params) {
		try {
			// An interrupt ends the wait early; it is logged and recovery still runs.
			Thread.sleep(10 * 1000);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}

		mPhotoLockerUtils.recoverFolder(mActivity);
		return null;
	}

	@Override
	protected void onPostExecute(Void params) {
		super.onPostExecute(params);
		// Passing false releases the orientation lock taken in onPreExecute.
		mOrientationUtils.lockOrientation(false);
		if (mCallback != null) {
			mCallback.onPostExecute();
		}
	}
}
