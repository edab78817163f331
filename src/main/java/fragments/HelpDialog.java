/*
 * A help dialog with one OK button; the only choice it makes is the title, the welcome title when
 * built with isFirstStart true.
 */
package fragments;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import com.obbemex.photoLocker.R;

import util.MDialogHelper;

/**
 * Explains how the vault is used. On the first start after setup it greets the user as well.
 */
public class HelpDialog extends DialogFragment {
    private static final String EXTRA_FIRST_START = "first_start";

    public HelpDialog() {
        this(false);
    }

    @SuppressLint({"ValidFragment"})
    public HelpDialog(boolean isFirstStart) {
        // The flag goes into the arguments rather than a field, because the system restores
        // arguments when it recreates the fragment through the no-argument constructor.
        Bundle args = new Bundle();
        args.putBoolean(EXTRA_FIRST_START, isFirstStart);
        setArguments(args);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Missing arguments count as not a first start.
        boolean isFirstStart = getArguments() != null && getArguments().getBoolean(EXTRA_FIRST_START);
        return MDialogHelper.getBuilder(getActivity())
                .title(isFirstStart ? R.string.help_welcome : R.string.help)
                .content(R.string.help_message)
                .positiveText(R.string.ok)
                .build();
    }
}
