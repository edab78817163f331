/*
 * Collects a recovery email address in a fragment that runs either as a MaterialDialog
 * (onCreateDialog) or as an embedded view (onCreateView); both paths inflate the same layout and
 * call setup. Input is checked against Patterns.EMAIL_ADDRESS, and outcomes go to an OnSetResult
 * listener: onNext with the email, default_email and pass, onBack on cancel, and onDismiss on
 * every dismissal. In CHANGE_EMAIL mode the field is prefilled from the LoginV2 recovery email and
 * the two buttons swap labels and actions. The email, default_email and pass fields survive
 * recreation through onSaveInstanceState.
 */
package fragments;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.afollestad.materialdialogs.MaterialDialog;
import com.obbemex.photoLocker.BaseLogin;
import com.obbemex.photoLocker.LoginV2;
import com.obbemex.photoLocker.R;
import com.obbemex.photoLocker.ResultErrorException;
import com.norbsoft.typefacehelper.TypefaceHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import library.ToastUtils;

import util.AccountChooser;
import util.MDialogHelper;

public class EmailDialog extends DialogFragment implements View.OnClickListener {

    /**
     * Request code for the account chooser; onActivityResult acts only on results carrying this
     * code.
     */
    private static final int GET_ACCOUNTS = 200;
    private static String DEFAULT_EMAIL = "recovery@mailbox.example";
    private EditText etEmail;
    private String email = null;
    /**
     * saveChanges skips onNext when this is null or empty; it is reset in SET_EMAIL mode and
     * restored from saved state.
     */
    private String default_email = DEFAULT_EMAIL;
    /**
     * Taken from the "SECRET_KEY" extra of the host activity's intent on first creation, and
     * passed through unchanged to onNext.
     */
    private String pass;
    private View mView;
    private ListView lvEmailList;
    private Button btnPick;
    private MODE mode;
    private OnSetResult mOnSetResult;

    public EmailDialog() {
        mode = MODE.SET_EMAIL;
    }

    public EmailDialog(MODE mode) {
        this.mode = mode;
    }

    private List<String> getEmails() {
        List<String> emails = new ArrayList<>();

        final Pattern emailPattern = Patterns.EMAIL_ADDRESS;
        Account[] accounts = AccountManager.get(getActivity()).getAccounts();
        for (Account account : accounts) {
            if (emailPattern.matcher(account.name).matches()) {
                emails.add(account.name);
            }
        }

        return emails;
    }

    /**
     * Copies the field text into email as a side effect, so email holds the latest text even when
     * validation fails; an empty field fails the pattern.
     */
    private boolean isEmail() {
        boolean isEmail = true;
        email = etEmail.getText().toString();
        if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            isEmail = false;
        }

        return isEmail;
    }

    /**
     * The listener is told before dismissal; dismiss runs only when a dialog exists, so an
     * embedded fragment stays in place.
     */
    private void runBackCallBack() {
        if (mOnSetResult != null) {
            mOnSetResult.onBack();
        }

        if (null != getDialog())
            dismiss();
    }

    /**
     * Invalid input shows a toast and reports nothing; valid input goes through saveChanges before
     * dismissal.
     */
    private void runNextCallBack() {
        if (isEmail()) {

            saveChanges();
            if (null != getDialog())
                dismiss();
        } else {
            ToastUtils.show(getActivity(),
                    R.string.err_input_not_email);
        }
    }

    /**
     * TextUtils.isEmpty counts null as empty, so a null default_email also skips the callback.
     */
    private void saveChanges() {
        email = etEmail.getText().toString();

        if (TextUtils.isEmpty(default_email)) {
            return;
        }

        if (mOnSetResult != null) {
            mOnSetResult.onNext(email, default_email, pass);
        }
    }

    /**
     * Must run after mView is inflated, since every view lookup goes through it. Runs once per
     * view creation, on either path.
     */
    private void setup(Bundle savedInstanceState) {
        Button btnNext = (Button) mView.findViewById(R.id.btnNext);
        Button btnBack = (Button) mView.findViewById(R.id.btnBack);
        etEmail = (EditText) mView.findViewById(R.id.email);
        lvEmailList = (ListView) mView.findViewById(R.id.list);
        btnPick = (Button) mView.findViewById(R.id.pick);

        btnPick.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = AccountChooser.getAccountChooserIntent();
                startActivityForResult(intent, GET_ACCOUNTS);
            }
        });

        // The list is filled once here from getEmails and is not refreshed afterwards.
        lvEmailList.setAdapter(new ArrayAdapter(getActivity(), android.R.layout.simple_list_item_1,
                android.R.id.text1,
                getEmails()));

        lvEmailList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                etEmail.setText(parent.getItemAtPosition(position).toString());
            }
        });

        // hide the account list and pick button when shown as a dialog
        LinearLayout container = (LinearLayout) mView.findViewById(R.id.container);
        // The account list and pick button appear only in embedded use.
        if (getShowsDialog()) {
            container.setVisibility(View.GONE);
            btnPick.setVisibility(View.GONE);
        }

        // Labels are swapped so btnNext reads cancel and btnBack reads confirm; onClick swaps
        // their actions to match.
        if (mode == MODE.CHANGE_EMAIL) {
            btnNext.setText(R.string.cancel);
            btnBack.setText(R.string.confirm);
        }
        if (savedInstanceState == null) {
            // pass stays null when the intent has no extras.
            Bundle bundle = getActivity().getIntent().getExtras();
            if (bundle != null) {
                pass = bundle.getString("SECRET_KEY");
            }

            if (mode == MODE.CHANGE_EMAIL) {
                BaseLogin baseLogin = LoginV2.getInstance(getActivity());
                // If reading the stored recovery email fails, the trace is printed, and the field
                // and email keep their earlier values.
                try {
                    email = baseLogin.getRecoveryEmail();
                    etEmail.setText(email);
                } catch (ResultErrorException e) {
                    e.printStackTrace();
                }
            } else {
                etEmail.setText("");
                email = "";
                default_email = DEFAULT_EMAIL;
            }
        } else {
            // Restores only the fields; the button labels and the listener come from setup and
            // onAttach.
            email = savedInstanceState.getString("email");
            default_email = savedInstanceState.getString("default_email");
            pass = savedInstanceState.getString("pass");
        }

        btnNext.setOnClickListener(this);
        btnBack.setOnClickListener(this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == GET_ACCOUNTS &&
                resultCode == Activity.RESULT_OK) {
            // Fills the field with the account name the chooser returned; the user still has to
            // confirm.
            String accountName = data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
            etEmail.setText(accountName);
        }
    }

    /**
     * The host activity must implement OnSetResult, so a listener passed to setResultListener
     * before attach is replaced here. A failed cast is rethrown with a clearer message.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        super.onAttach(activity);
        try {
            mOnSetResult = (OnSetResult) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnSetResult");
        }
    }

    /**
     * A cancel (back key or outside touch) reports onBack; onDismiss follows through onDismiss
     * below.
     */
    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);

        if (mOnSetResult != null) {
            mOnSetResult.onBack();
        }
    }

    /**
     * SET_EMAIL: btnNext submits, btnBack goes back. CHANGE_EMAIL: the reverse, matching the
     * labels swapped in setup.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnNext:
                if (mode == MODE.CHANGE_EMAIL) {
                    runBackCallBack();
                } else {
                    runNextCallBack();
                }
                break;
            case R.id.btnBack:
                if (mode == MODE.CHANGE_EMAIL) {
                    runNextCallBack();
                } else {
                    runBackCallBack();
                }
                break;

            default:
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    @NonNull
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // In dialog mode onCreateView returns null, so the view is inflated and set up here
        // instead.
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        mView = inflater.inflate(R.layout.step_recovery, null);
        setup(savedInstanceState);
        TypefaceHelper.typeface(mView);

        return MDialogHelper.getBuilder(
                getActivity()
        )
                .title(R.string.pin_recovery)
                .customView(mView, false)
                .positiveText(R.string.confirm)
                .negativeText(R.string.cancel)
                .autoDismiss(true)
                .callback(new MaterialDialog.ButtonCallback() {

                    // In either mode the negative button, labelled cancel, goes back and the
                    // positive one, labelled confirm, submits, as the relabelled buttons do in
                    // onClick.
                    @Override
                    public void onNegative(MaterialDialog dialog) {
                        super.onNegative(dialog);

                        runBackCallBack();
                    }

                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        super.onPositive(dialog);

                        runNextCallBack();
                    }
                })
                .build();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // The embedded path; the title and left icon are applied only if a dialog object exists.
        if (!getShowsDialog()) {
            mView = inflater.inflate(R.layout.step_recovery, null);
            if (mode == MODE.CHANGE_EMAIL && getDialog() != null) {
                getDialog().setTitle(R.string.pin_recovery);
                getDialog().requestWindowFeature(Window.FEATURE_LEFT_ICON);
            }

            setup(savedInstanceState);

            return mView;
        } else {
            return null;
        }
    }

    /**
     * Runs after every dismissal, so a listener can see onNext or onBack followed by onDismiss.
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);

        if (mOnSetResult != null) {
            mOnSetResult.onDismiss();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // These keys must match the ones read in setup when savedInstanceState is non-null.
        outState.putString("email", email);
        outState.putString("default_email", default_email);
        outState.putString("pass", pass);
    }

    @Override
    public void onStart() {
        super.onStart();

        // Sets the drawable for the left-icon feature requested in onCreateView.
        if (mode == MODE.CHANGE_EMAIL) {
            if (!getShowsDialog() && getDialog() != null) {
                getDialog().setFeatureDrawableResource(
                        Window.FEATURE_LEFT_ICON, R.drawable.ic_unlock);
            }
        }
    }

    /**
     * Takes effect only if called after attach, since onAttach overwrites the listener.
     */
    public void setResultListener(OnSetResult listener) {
        mOnSetResult = listener;
    }

    public enum MODE {
        CHANGE_EMAIL,
        SET_EMAIL
    }

    /**
     * Implemented by the host activity; onNext carries the validated email together with
     * default_email and pass.
     */
    public interface OnSetResult {
        void onBack();

        void onNext(String email, String default_email, String pass);

        void onDismiss();

    }

}
