/*
 * Opens the settings screen when run, by starting SettingsActivity for a result. The given
 * activity's onActivityResult later receives the stored request code.
 */
package fragments.mvp.album.runnable;

import android.app.Activity;
import android.content.Intent;

import com.obbemex.photoLocker.SettingsActivity;

public class StartSettingRunnable implements Runnable {

    private Activity activity;
    private final int requestCode;

    public StartSettingRunnable(Activity activity, int requestCode) {
        this.activity = activity;
        this.requestCode = requestCode;
    }

    @Override
    public void run() {
        Intent intent = new Intent(activity, SettingsActivity.class);
        activity.startActivityForResult(intent, requestCode);
    }
}
