/*
 * Checks that cancelling FolderSelectionActivity's folder browser leaves the stored default export
 * folder alone and ends the screen with RESULT_CANCELED. The activity shows a MaterialDialog
 * during setup. The test presses the dialog's negative button, then idles the main looper so the
 * queued click handling runs before the checks.
 */
package com.obbemex.photoLocker;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** C2: leaving the folder browser with Cancel keeps the default export folder there was. */
@RunWith(RobolectricTestRunner.class)
public class FolderSelectionActivityTest {

    @Test
    public void cancelKeepsTheEarlierDefaultAndClosesTheScreen() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        // A known earlier value makes any overwrite visible.
        prefs.edit().putString("mDefaultLocation", "/sdcard/Old").commit();
        Activity screen = Robolectric.buildActivity(FolderSelectionActivity.class).setup().get();

        // The browser is the latest dialog shown during setup.
        MaterialDialog browser = (MaterialDialog) ShadowDialog.getLatestDialog();
        browser.getActionButton(DialogAction.NEGATIVE).performClick();
        // Runs queued main-thread work so the finish and the result code are set before the
        // assertions.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("/sdcard/Old", prefs.getString("mDefaultLocation", null));
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(screen).getResultCode());
    }
}
