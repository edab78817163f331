/*
 * Shows a numeric PIN keypad, either as a popup dialog or embedded as a fragment, in one of three
 * modes. Keypad presses build currInput, which is mirrored into the display text; OK hands that
 * display text to onFinalize, which either passes it to the host for verification or runs a
 * two-step enter-and-confirm flow before handing the PIN to the host through OnSetPassword. Mode
 * and id come from saved state or arguments in onCreate, and setup must run after mView is
 * inflated. In verify mode, when embedded, a FingerprintSecurityManager listens between onResume
 * and onPause and reports back through the Callback methods.
 */
package fragments;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.obbemex.photoLocker.R;
import com.norbsoft.typefacehelper.TypefaceHelper;

import library.ToastUtils;

import service.FingerprintSecurityManager;

import util.MDialogHelper;

@SuppressWarnings("unused")
public class PasswordDialog extends DialogFragment implements View.OnClickListener,
        FingerprintSecurityManager.Callback {

    public static final String EXTRA_MODE = "extras.mode";
    public static final String EXTRA_ID = "extras.id";
    /**
     * Key name given to FingerprintSecurityManager when setup creates it.
     */
    public static final String KEY_NAME = "photolocker_key";

    private MODE mode;
    private OnSetPassword mOnSetPasswordListener;
    /**
     * First PIN entry, kept while the user types it again; isConfirmPass compares it against
     * confirmPass.
     */
    private String pass;
    private String confirmPass;

    private Vibrator vibrator;
    private TextView tvDisplay;
    private TextView tvInstruct;

    private ImageButton btnBack;
    private Button btnOne;
    private Button btnTwo;
    private Button btnThree;
    private Button btnFour;
    private Button btnFive;
    private Button btnSix;
    private Button btnSeven;
    private Button btnEight;
    private Button btnNine;
    private Button btnZero;
    private Button btnOk;
    private Button btnChangeEmail;

    private Animation shake;

    private View mFingerPrintContainer;
    private TextView mFingerPrintStatus;
    private ImageView mFPIcon;

    /**
     * Digits typed so far; every digit or back press edits it and then copies it to tvDisplay,
     * whose text is what onFinalize reads.
     */
    private String currInput = "";
    /**
     * Cap on digits: once currInput holds 8, further digit presses only shake the display.
     */
    private final int MAX_INPUT = 8;
    /**
     * Handed to the host with the second onVerify call; stays null unless setRunnable is called.
     */
    private Runnable runnable = null;

    /**
     * Id from the arguments, passed back in every listener call that takes an id; defaults to 1
     * when absent.
     */
    private long mId;

    /**
     * False while taking the first PIN entry, true while taking the confirmation in SET_PASS or
     * CHANGE_PASS.
     */
    private boolean isReconfirm = false;

    private FingerprintSecurityManager fingerprintKeyManager;
    private View mView;

    public enum MODE {SET_PASS, CHANGE_PASS, VERIFY_MODE}

    /**
     * Stores mode and id in the arguments so they survive recreation; onCreate reads them back.
     */
    public static PasswordDialog newInstance(MODE mode, long id) {
        Bundle b = new Bundle();
        b.putSerializable(EXTRA_MODE, mode);
        b.putLong(EXTRA_ID, id);

        PasswordDialog frag = new PasswordDialog();
        frag.setArguments(b);
        return frag;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);

        if (mOnSetPasswordListener != null)
            mOnSetPasswordListener.onDismiss(mId);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // STYLE_NORMAL: the MaterialDialog has no title bar and has its content already, so a
        // no-title request from DialogFragment would throw.
        setStyle(DialogFragment.STYLE_NORMAL, 0);

        // Saved state wins over arguments, so a recreated fragment keeps the mode and id written
        // by onSaveInstanceState; a missing mode falls back to CHANGE_PASS.
        Bundle bundle = savedInstanceState;
        if (bundle == null)
            bundle = getArguments();

        mode = (MODE) bundle.getSerializable(EXTRA_MODE);

        if (mode == null)
            mode = MODE.CHANGE_PASS;

        mId = bundle.getLong(EXTRA_ID, 1);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle bundle = savedInstanceState;
        if (savedInstanceState != null)
            mode = (MODE) bundle.getSerializable(EXTRA_MODE);

        // Inflated without a parent because the MaterialDialog hosts the view; setup then wires it
        // before the dialog is built.
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        mView = inflater.inflate(R.layout.dialog_password_change, null);
        TypefaceHelper.typeface(mView);

        setup();

        return MDialogHelper.getBuilder(getActivity())
                .customView(mView, false).build();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Bundle bundle = savedInstanceState;
        if (savedInstanceState != null)
            mode = (MODE) bundle.getSerializable(EXTRA_MODE);

        // When shown as a dialog, onCreateDialog already supplied the content, so this returns
        // null instead of inflating a second copy; embedded use inflates and wires the view here.
        if (!getShowsDialog()) {
            mView = inflater.inflate(R.layout.dialog_password_change, null);
            TypefaceHelper.typeface(mView);
            setup();
            return mView;
        }

        return null;
    }

    private void registerListener(Button[] btns) {
        for (Button btn : btns)
            btn.setOnClickListener(this);
    }

    /**
     * Looks up the keypad views in mView and registers this fragment as their click listener, so
     * mView must be inflated first. The fingerprint container is hidden unless the mode is
     * VERIFY_MODE, the fragment is embedded, the device runs API 23 or later, fingerprint auth is
     * available and enabled, and the manager is built without a RuntimeException.
     */
    private void setup() {
        shake = AnimationUtils.loadAnimation(getActivity(), R.anim.shake);
        tvDisplay = (TextView) mView.findViewById(R.id.password);

        btnOne = (Button) mView.findViewById(R.id.button_one);
        btnTwo = (Button) mView.findViewById(R.id.button_two);
        btnThree = (Button) mView.findViewById(R.id.button_three);
        btnFour = (Button) mView.findViewById(R.id.button_four);
        btnFive = (Button) mView.findViewById(R.id.button_five);
        btnSix = (Button) mView.findViewById(R.id.button_six);
        btnSeven = (Button) mView.findViewById(R.id.button_seven);
        btnEight = (Button) mView.findViewById(R.id.button_eight);
        btnNine = (Button) mView.findViewById(R.id.button_nine);
        btnZero = (Button) mView.findViewById(R.id.button_zero);
        btnOk = (Button) mView.findViewById(R.id.button_ok);
        btnBack = (ImageButton) mView.findViewById(R.id.button_back);

        tvInstruct = (TextView) mView.findViewById(R.id.tvInstruct);

        mFingerPrintContainer = mView.findViewById(R.id.fingerprint_container);
        mFingerPrintStatus = (TextView) mView.findViewById(R.id.fingerprint_status);
        mFPIcon = (ImageView) mView.findViewById(R.id.fp_icon);

        btnBack.setOnClickListener(this);

        Button[] btns = {btnOne, btnTwo, btnThree, btnFour,
                btnFive, btnSix, btnSeven, btnEight, btnNine, btnZero, btnOk};

        registerListener(btns);
        vibrator = (Vibrator) getActivity().getSystemService(Context.VIBRATOR_SERVICE);

        if (mode == MODE.VERIFY_MODE) {
            tvInstruct.setText(R.string.msg_pls_enter_pin);
            // The change-email button is looked up only in verify mode, so
            // setChangeEmailVisibility does nothing in the other modes; a click forwards the id to
            // onChangeEmailRecently.
            btnChangeEmail = (Button) mView.findViewById(R.id.button_change_email);

            if (btnChangeEmail != null)
                btnChangeEmail.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mOnSetPasswordListener.onChangeEmailRecently(mId);
                    }
                });

            // Fingerprint unlock is only offered when embedded, not as a popup dialog
            if (getShowsDialog()) {
                mFingerPrintContainer.setVisibility(View.GONE);

            } else {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                        && FingerprintSecurityManager.isFingerPrintsAuthAvailable(getContext())
                        && FingerprintSecurityManager.isFingerPrintsSecurityEnabled(getContext()))

                    try {
                        fingerprintKeyManager = new FingerprintSecurityManager(getContext(), KEY_NAME, this);

                    } catch (RuntimeException ex) {
                        mFingerPrintContainer.setVisibility(View.GONE);
                        ex.printStackTrace();
                    }

                else
                    mFingerPrintContainer.setVisibility(View.GONE);
            }

        } else mFingerPrintContainer.setVisibility(View.GONE);
    }

    @Override
    public void onPause() {
        super.onPause();

        // Stops the sensor while the fragment is not in the foreground; onResume starts it again.
        if (fingerprintKeyManager != null)
            fingerprintKeyManager.stopListening();
    }

    @Override
    public void onResume() {
        super.onResume();

        if (FingerprintSecurityManager.isFingerPrintsSecurityEnabled(getContext()))
            mFPIcon.setImageResource(R.drawable.ic_fp);

        // Listening restarts only if setup created the manager and fingerprint security is still
        // enabled; the container is then shown only while fingerprint auth is still available.
        if (fingerprintKeyManager != null && FingerprintSecurityManager.isFingerPrintsSecurityEnabled(getContext())) {
            fingerprintKeyManager.startListening();
            mFingerPrintContainer.setVisibility(fingerprintKeyManager.isFingerPrintAuthAvailable()
                    && FingerprintSecurityManager.isFingerPrintsSecurityEnabled(getContext()) ?
                    View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        // Once 8 digits are held, digit presses shake the display and return without vibrating,
        // while back and OK still go through. Example: currInput "12345678" plus a press of 5
        // stays "12345678".
        if (isLengthExceeded() && v.getId() != R.id.button_back
                && v.getId() != R.id.button_ok) {
            onExceed();
            return;
        }

        vibrator.vibrate(30);

        switch (v.getId()) {
            case R.id.button_one:
                currInput += "1";
                break;
            case R.id.button_two:
                currInput += "2";
                break;
            case R.id.button_three:
                currInput += "3";
                break;
            case R.id.button_four:
                currInput += "4";
                break;
            case R.id.button_five:
                currInput += "5";
                break;
            case R.id.button_six:
                currInput += "6";
                break;
            case R.id.button_seven:
                currInput += "7";
                break;
            case R.id.button_eight:
                currInput += "8";
                break;
            case R.id.button_nine:
                currInput += "9";
                break;
            case R.id.button_zero:
                currInput += "0";
                break;
            case R.id.button_back:
                back();
                break;
            case R.id.button_ok:

                // Returns early so the display is left as is; onFinalize reads the current display
                // text itself.
                onFinalize();
                return;

        }

        // Digit and back presses end here, keeping tvDisplay equal to currInput.
        setResult(currInput);
    }

    private void onExceed() {
        tvDisplay.startAnimation(shake);
    }

    private boolean isLengthExceeded() {
        return currInput.length() >= MAX_INPUT;
    }

    /**
     * Drops the last digit, so "1234" becomes "123"; on empty input it does nothing.
     */
    private void back() {
        if (currInput.length() > 0) {
            StringBuffer buffer = new StringBuffer(currInput);
            buffer.deleteCharAt(currInput.length() - 1);
            currInput = buffer.toString();
        }
    }

    private void setResult(String text) {
        tvDisplay.setText(text);
    }

    public void setResultListener(OnSetPassword listener) {
        mOnSetPasswordListener = listener;
    }

    /**
     * Expects pass to have been captured by the first step of onFinalize; true only for an exact
     * string match.
     */
    public boolean isConfirmPass() {
        if (pass.equals(confirmPass)) return true;

        return false;
    }

    public void setInstruction(String msg) {
        if (tvInstruct != null)
            tvInstruct.setText(msg);
    }

    /**
     * Clears only the typed digits and display; pass and the confirm step are left as they are.
     */
    private void resetPass() {
        if (tvDisplay != null)
            tvDisplay.setText("");

        currInput = "";
    }

    /**
     * In SET_PASS and CHANGE_PASS a PIN shorter than 4 digits is rejected with a toast and nothing
     * changes; VERIFY_MODE accepts any length, including empty.
     */
    public void onFinalize() {
        String input = tvDisplay.getText().toString();

        if (mode != MODE.VERIFY_MODE && input.length() < 4) {
            ToastUtils.show(getActivity(), R.string.err_password_length);
            return;
        }

        if (mode == MODE.VERIFY_MODE) {

            if (mOnSetPasswordListener != null) {
                // The host receives the entry through both onVerify overloads, the second also
                // carrying the runnable from setRunnable.
                mOnSetPasswordListener.onVerify(mId, this, input);
                mOnSetPasswordListener.onVerify(mId, this, input, runnable);
            }

        } else {

            // The first OK stores the entry and asks for it again; the second OK compares.
            // Example: 1234 then 1234 passes "1234" to setPassword; 1234 then 1235 returns to the
            // first step with a wrong-password toast.
            if (!isReconfirm) {
                pass = tvDisplay.getText().toString();
                isReconfirm = true;
                tvInstruct.setText(R.string.msg_re_enter_pin);

                resetPass();

            } else {
                confirmPass = tvDisplay.getText().toString();

                if (isConfirmPass()) {
                    ToastUtils.show(getActivity(), R.string.msg_password_change_successfully);

                    if (mOnSetPasswordListener != null)
                        mOnSetPasswordListener.setPassword(mId, pass);

                    // Dismisses after the listener has stored the PIN. In SET_PASS the keypad
                    // stays: the host awaits the result of the next setup step.
                    if (mode != MODE.SET_PASS)
                        dismiss();

                } else {
                    isReconfirm = false;
                    resetPass();
                    tvInstruct.setText(R.string.msg_enter_pin);

                    ToastUtils.show(getActivity(), R.string.err_wrong_password);
                }
            }
        }
    }

    /**
     * Returns the keypad to a fresh first-entry state, clearing both stored entries as well as the
     * typed digits.
     */
    public void reset() {
        resetPass();
        pass = "";
        confirmPass = "";
        isReconfirm = false;
    }

    /**
     * INVISIBLE rather than GONE keeps the button's space in the layout.
     */
    public void setChangeEmailVisibility(boolean isVisible) {
        if (btnChangeEmail != null)
            btnChangeEmail.setVisibility(isVisible ? View.VISIBLE : View.INVISIBLE);
    }

    public void setRunnable(Runnable runnable) {
        this.runnable = runnable;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // A listener set through setResultListener before attach is kept; otherwise the host
        // activity must implement OnSetPassword or attach fails with ClassCastException.
        if (mOnSetPasswordListener == null) {
            try {
                mOnSetPasswordListener = (PasswordDialog.OnSetPassword) activity;
            } catch (ClassCastException e) {
                throw new ClassCastException(activity.toString()
                        + " must implement OnSetPassword");
            }
        }
    }

    @Override
    public void onAuthenticatedPrePost() {
        // Shows the success icon; the host is told separately in onAuthenticated.
        mFPIcon.setImageResource(R.drawable.ic_fingerprint_success);

    }

    @Override
    public void onAuthenticated() {
        if (mOnSetPasswordListener != null)
            mOnSetPasswordListener.onFingerPrintAuthenticated();
    }

    @Override
    public void onAuthenticationFailed() {
        // Shows the error icon and a no-match message; the PIN keypad stays usable.
        mFPIcon.setImageResource(R.drawable.ic_fingerprint_error);
        mFingerPrintStatus.setText(getString(R.string.fingerprint_not_match));
    }

    @Override
    public void onKeyguardNotSecure() {
        // Without a secure lock screen the fingerprint option is hidden and only the PIN remains.
        mFingerPrintContainer.setVisibility(View.GONE);
    }

    @Override
    public void onNoEnrolledFingerPrints() {
        mFingerPrintContainer.setVisibility(View.GONE);
    }

    @Override
    public void onAuthenticationError(CharSequence errString) {

    }

    @Override
    public void onAuthenticationHelp(CharSequence helpString) {

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only mode and id are saved; typed digits and the first PIN entry start over after
        // recreation.
        outState.putSerializable(EXTRA_MODE, mode);
        outState.putLong(EXTRA_ID, mId);
    }

    /**
     * Host side of the keypad: receives the confirmed PIN, entries to verify, cancellation,
     * change-email clicks and fingerprint success, with the dialog's id wherever one is passed.
     */
    public interface OnSetPassword {
        void setPassword(long id, String password);

        void onVerify(long id, PasswordDialog dialog, String password);

        void onVerify(long id, PasswordDialog dialog, String password, Runnable runnable);

        void onDismiss(long id);

        void onChangeEmailRecently(long id);

        void onFingerPrintAuthenticated();
    }
}
