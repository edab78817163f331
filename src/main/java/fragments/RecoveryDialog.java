/*
 * Asks whether to recover a previous installation or start a new one, and reports the choice to
 * the host activity. newInstance stores a required version number in the arguments; onCreate
 * restores it from saved state or arguments and rejects a missing one, and the positive button
 * passes it back through OnButtonClick.onPositive. The host activity is cast to OnButtonClick on
 * attach, so it must implement that interface.
 */
package fragments;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.afollestad.materialdialogs.MaterialDialog;
import com.obbemex.photoLocker.R;

import util.MDialogHelper;

public class RecoveryDialog extends DialogFragment {

    public interface OnButtonClick {
        void onPositive(int version);

        void onNegative();
    }

    public OnButtonClick mOnButtonClick;

    public static final String EXTRA_VERSION = "extras.version";

    private int mVersion;

    public static RecoveryDialog newInstance(int version) {
        Bundle b = new Bundle();
        b.putInt(EXTRA_VERSION, version);
        RecoveryDialog recv = new RecoveryDialog();
        recv.setArguments(b);
        return recv;
    }

    @Override
    public void onAttach(Activity a) {
        super.onAttach(a);

        try {
            // Casting here makes a host that lacks OnButtonClick fail at attach rather than at a
            // button press.
            mOnButtonClick = (OnButtonClick) a;

        } catch (ClassCastException e) {
            throw new ClassCastException(a.toString() + " must implement OnButtonClick");
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle b = savedInstanceState;
        if (b == null)
            b = getArguments();

        // -1 marks an absent version, so a version of -1 passed to newInstance is also rejected
        // here.
        mVersion = b.getInt(EXTRA_VERSION, -1);

        if (mVersion == -1)
            throw new IllegalArgumentException("Version has to be specified");
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        MaterialDialog.Builder b = MDialogHelper.getBuilder(getActivity());
        b.iconRes(R.drawable.ic_about);
        b.title(R.string.recovery_setup);
        b.content(R.string.msg_previous_install_exists);
        b.positiveText(R.string.recover);
        b.negativeText(R.string.new_installation);

        // Both buttons forward to the activity captured in onAttach; only the positive path
        // carries the version.
        b.callback(new MaterialDialog.ButtonCallback() {
            @Override
            public void onNegative(MaterialDialog dialog) {
                super.onNegative(dialog);
                mOnButtonClick.onNegative();
            }

            @Override
            public void onPositive(MaterialDialog dialog) {
                super.onPositive(dialog);
                mOnButtonClick.onPositive(mVersion);
            }

        });

        return b.build();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved so onCreate finds the version after recreation without going back to the
        // arguments.
        outState.putInt(EXTRA_VERSION, mVersion);
    }
}
