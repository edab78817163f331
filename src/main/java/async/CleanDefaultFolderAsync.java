/*
 * Runs the activity's newInstallation and then initialize off the UI thread, behind a
 * non-cancelable indeterminate progress dialog and with screen orientation locked. When the work
 * ends, orientation is unlocked, the setup screen is started and the dialog is dismissed, whether
 * or not the work succeeded.
 */
package async;

import android.app.ProgressDialog;
import android.os.AsyncTask;

import com.obbemex.photoLocker.LoginScreenActivity;
import com.obbemex.photoLocker.R;

import util.Utils;

public class CleanDefaultFolderAsync extends AsyncTask<Void, Void, Boolean> {
	private final LoginScreenActivity activity;
	private ProgressDialog pd;

	public CleanDefaultFolderAsync(LoginScreenActivity act) {
		this.activity = act;

		this.pd = new ProgressDialog(act);
		setupProgressDialog();
	}

	private void setupProgressDialog() {
		pd.setCancelable(false);
		pd.setTitle(R.string.recovery_setup);
		pd.setIndeterminate(true);
		pd.setMessage(activity.getString(R.string.processing));
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		Utils.Orientation.lockOrientation(activity);
		
		if (pd != null) {
			pd.show();
		}
	}

	@Override
	protected Boolean doInBackground(Void... params) {

		boolean result = true;
		try {
			this.activity.newInstallation();
			this.activity.initialize();
		} catch (Exception e) {
			e.printStackTrace();
			// Any exception from either step turns the result false and skips initialize if
			// newInstallation threw, but onPostExecute does not read this value.
			result = false;
		}

		return result;
	}

	@Override
	protected void onPostExecute(Boolean result) {
		super.onPostExecute(result);

		Utils.Orientation.unlockOrientation(activity);

		activity.startSetupScreen();
		
		if (pd != null) {
			pd.dismiss();
		}
	}
}
