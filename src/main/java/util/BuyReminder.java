/*
 * Decides when to show the upgrade screen, tracking state in the "buy_reminder_1" preferences
 * file. Each launch raises a counter, the first launch time is stored, and the screen appears once
 * both thresholds are met. Either dialog button resets the file and restarts the cycle from the
 * current time.
 */
package util;

import android.content.Context;
import android.content.SharedPreferences;

public class BuyReminder {
    
    private final static int DAYS_UNTIL_PROMPT = 3;
    private final static int LAUNCH_LIMIT = 7;
    private final static String PREFS_LAUNCH_COUNT = "launch_count";
    private final static String PREFS_DATE_LAUNCHED = "date_firstlaunch";
    private final static String PREFS_DONT_SHOW_AGAIN = "dontshowagain";    
    private final static String SHARED_PREFS_NAME = "buy_reminder_1";
    
    public static void app_launched(Context mContext) {
        SharedPreferences prefs = mContext.getSharedPreferences(
                                      SHARED_PREFS_NAME,
                                      0);

        if (prefs.getBoolean(PREFS_DONT_SHOW_AGAIN, false)) {
            return;
        }

        SharedPreferences.Editor editor = prefs.edit();

        // A stored 0 means no first launch has been recorded yet, so the time of this launch
        // becomes the start.
        Long date_firstLaunch = prefs.getLong(PREFS_DATE_LAUNCHED, 0);

        if (date_firstLaunch == 0) {
            date_firstLaunch = System.currentTimeMillis();
            editor.putLong(PREFS_DATE_LAUNCHED, date_firstLaunch);
        } 
        
        long launch_count = prefs.getLong(PREFS_LAUNCH_COUNT, 0);
        launch_count++;
        
        editor.putLong(PREFS_LAUNCH_COUNT, launch_count);

        // Example: the 7th launch four days after the first passes both checks and shows the
        // screen. A 7th launch on day one does not, and each later launch checks again. Three days
        // is 259,200,000 ms, which fits in an int.
        if (launch_count >= LAUNCH_LIMIT) {
            // Wait at least n days before opening
            if (System.currentTimeMillis() >= date_firstLaunch + (DAYS_UNTIL_PROMPT * 24 * 60 * 60 * 1000)) {
                showRateDialog(mContext, editor);
            }            
        }

        // Commits even when the dialog was shown; the dialog's buttons commit separately through
        // the same editor later.
        editor.commit();
    }
    
    public static void showRateDialog(final Context mContext, final SharedPreferences.Editor editor) {
        
        UpgradeHelper.showUpgradeScreen(mContext, new UpgradeHelper.OnDialogAction() {
            
            
            @Override
            public void onCancelClick() {
                // clear() drops every key in this file, including the launch count. The fresh
                // start time then means another 7 launches and 3 days before the next prompt.
                if (editor != null) {
                    editor.clear().commit();
                    editor.putLong(PREFS_DATE_LAUNCHED, System.currentTimeMillis()).commit();
                }
            }
            
            
            @Override
            public void onPositiveClick() {
                if (editor != null) {
                    editor.clear().commit();
                    editor.putLong(PREFS_DATE_LAUNCHED, System.currentTimeMillis()).commit();
                }
            }
        });
    } 
}
