package util;

import android.content.Context;

import com.afollestad.materialdialogs.MaterialDialog;

/**
 * Starts every MaterialDialog of the app.
 */
public class MDialogHelper {

    public static MaterialDialog.Builder getBuilder(Context context) {
        return new MaterialDialog.Builder(context);
    }
}
