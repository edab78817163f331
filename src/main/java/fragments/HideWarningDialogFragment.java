package fragments;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.preference.PreferenceManager;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import com.obbemex.photoLocker.R;

import util.MDialogHelper;

/**
 * Shown after photos are hidden: gallery apps may still show them from their own cache for a
 * while. The neutral button turns the warning off for good.
 */
public class HideWarningDialogFragment extends DialogFragment {
    private static final String PREF_HIDE_WARNING_OFF = "PREF_HIDE_WARNING_OFF";

    public static boolean shouldShow(Context context) {
        return !PreferenceManager.getDefaultSharedPreferences(context).getBoolean(PREF_HIDE_WARNING_OFF, false);
    }

    @NonNull
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Context context = getActivity().getApplicationContext();
        return MDialogHelper.getBuilder(getActivity())
                .title(R.string.warning)
                .content(R.string.hide_warning_message)
                .positiveText(R.string.ok)
                .neutralText(R.string.dont_show_again)
                .onNeutral((dialog, which) -> PreferenceManager.getDefaultSharedPreferences(context)
                        .edit().putBoolean(PREF_HIDE_WARNING_OFF, true).apply())
                .build();
    }
}
