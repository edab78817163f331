/*
 * A dialog fragment that asks where unhidden pictures should go. onCreateDialog inflates the
 * folder_option layout and prefills the path from the default shared preferences, falling back to
 * the public Pictures directory. On Unhide, the trimmed path and the checkbox state go to the
 * listener set with setDialogListener. The fragment only reads the saved default; storing a new
 * one is left to the listener.
 */
package fragments;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import com.obbemex.photoLocker.R;
import com.obbemex.photoLocker.SettingsActivity;

import util.MDialogHelper;

/**
 * Asks for the folder pictures are unhidden to. The field starts at the saved default location
 * (the Pictures folder when none is saved); the box asks the caller to save the choice as the
 * new default.
 */
public class FolderOptionDialog extends DialogFragment {

    public interface DialogListener {
        void onPositiveButtonClick(String path, boolean setDefault);
    }

    /**
     * Not kept in the fragment's saved state, so after recreation it is null until set again, and
     * Unhide then reports nothing.
     */
    private DialogListener mListener;
    private EditText etPath;
    private CheckBox cbDefault;

    public void setDialogListener(DialogListener listener) {
        mListener = listener;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.folder_option, null);
        etPath = (EditText) view.findViewById(R.id.etPath);
        cbDefault = (CheckBox) view.findViewById(R.id.cbDefault);

        // Filled only on a fresh start, so recreation does not overwrite the field with the stored
        // value.
        if (savedInstanceState == null) {
            String pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getPath();
            etPath.setText(PreferenceManager.getDefaultSharedPreferences(getActivity())
                    .getString(SettingsActivity.PREFS_DEFAULT_LOCATION, pictures));
        }

        return MDialogHelper.getBuilder(getActivity())
                .title(R.string.unhide_to)
                .customView(view, false)
                .positiveText(R.string.unhide)
                .negativeText(R.string.cancel)
                .onPositive((dialog, which) -> {
                    if (mListener != null)
                        mListener.onPositiveButtonClick(etPath.getText().toString().trim(), cbDefault.isChecked());
                })
                .build();
    }
}
