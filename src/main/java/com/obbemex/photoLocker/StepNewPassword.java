/*
 * First setup step: shows a PasswordDialog in SET_PASS mode, and when it delivers a password,
 * passes it to StepEmail as the "SECRET_KEY" extra and waits for a result. A RESULT_OK answer
 * resets the dialog, and the other dialog callbacks do nothing here.
 */
package com.obbemex.photoLocker;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.norbsoft.typefacehelper.TypefaceHelper;

import fragments.PasswordDialog;

public class StepNewPassword extends BaseFragmentActivity implements PasswordDialog.OnSetPassword {

    private static final int CONTENT_VIEW_ID = R.id.contents;
    /**
     * Matches the StepEmail launch in setPassword to the check in onActivityResult.
     */
    private static final int REQUEST_CODE = 939;
    private PasswordDialog passwordDialog;

    /**
     * Reuses the fragment already in R.id.contents after recreation; otherwise adds a new SET_PASS
     * dialog with id 1L.
     */
    private void showChangePasswordDialog() {

        FragmentManager fm = getSupportFragmentManager();
        Fragment ccfr = fm.findFragmentById(CONTENT_VIEW_ID);
        if (ccfr == null) {
            passwordDialog = PasswordDialog.newInstance(PasswordDialog.MODE.SET_PASS, 1L);

            fm.beginTransaction().add(CONTENT_VIEW_ID, passwordDialog).commit();
        } else {

            passwordDialog = (PasswordDialog) ccfr;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE) {

            // passwordDialog is always assigned in onCreate, so it is set before any result can arrive.
            if (resultCode == RESULT_OK) {

                passwordDialog.reset();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.main);
        hideActionBar();
        // Typeface setup runs after setContentView so it applies to the inflated layout.
        TypefaceHelper.typeface(this);

        showChangePasswordDialog();
    }

    @Override
    public void onChangeEmailRecently(long id) {

    }

    @Override
    public void onDismiss(long id) {

    }

    @Override
    public void onFingerPrintAuthenticated() {

    }

    @Override
    public void onVerify(long id, PasswordDialog dialog, String verify) {

    }

    @Override
    public void onVerify(long id, PasswordDialog dialog, String verify, Runnable runnable) {

    }

    @Override
    public void setPassword(long id, String pass) {

        // The password goes to StepEmail, whose onNext combines it with the email and key during
        // setup.
        Intent emailSetup = new Intent(StepNewPassword.this, StepEmail.class);
        emailSetup.putExtra("SECRET_KEY", pass);
        startActivityForResult(emailSetup, REQUEST_CODE);
    }
}
