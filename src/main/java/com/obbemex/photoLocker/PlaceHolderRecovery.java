package com.obbemex.photoLocker;

import android.os.Bundle;
import android.widget.FrameLayout;

import androidx.fragment.app.FragmentManager;

import fragments.EmailDialog;

import library.ToastUtils;

/**
 * Changes the recovery email from the settings screen: EmailDialog in CHANGE_EMAIL mode, embedded,
 * shows the stored address; a valid new one is saved with BaseLogin.changeRecoveryEmail.
 */
public class PlaceHolderRecovery extends VaultActivity implements EmailDialog.OnSetResult {

	/**
	 * A fixed container id lets findFragmentById find the EmailDialog again after recreation.
	 */
	private static final int CONTENT_VIEW_ID = 100005;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		FrameLayout panelMain = new FrameLayout(this);
		panelMain.setId(CONTENT_VIEW_ID);
		setContentView(panelMain);

		FragmentManager fm = getSupportFragmentManager();
		if (fm.findFragmentById(CONTENT_VIEW_ID) == null) {
			fm.beginTransaction().add(CONTENT_VIEW_ID, new EmailDialog(EmailDialog.MODE.CHANGE_EMAIL)).commit();
		}
	}

	@Override
	public void onBack() {
		this.finish();
	}

	/**
	 * EmailDialog has already refused an address that is not an email.
	 */
	@Override
	public void onNext(String email, String default_email, String pass) {
		BaseLogin login = LoginV2.getInstance(this);
		if (!login.changeRecoveryEmail(email)) {
			ToastUtils.show(this, R.string.err_email_change_fail);
		}
		this.finish();
	}

	@Override
	public void onDismiss() {
		this.finish();
	}
}
