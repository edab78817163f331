/*
 * Shows only a change-password dialog, and the dialog's callbacks drive the rest. setPassword
 * changes the password through the LoginV2 instance. If that succeeds and a recovery address other
 * than a fixed support address is set, it mails login.getPassword() to that address with
 * PinSendingTask. The activity finishes after setPassword, when the dialog is dismissed, on the
 * logout broadcast, or on a resume more than 5 seconds after the last pause.
 */
package com.obbemex.photoLocker;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import fragments.PasswordDialog;

import library.ToastUtils;

public class PlaceHolderActivity extends MyFragmentActivity implements PasswordDialog.OnSetPassword{

	/**
	 * Fragment tag under which the dialog is shown.
	 */
	private static final String tag = "CHANGE_PASSWORD";
	private PasswordDialog cpd;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		cpd = PasswordDialog.newInstance(PasswordDialog.MODE.CHANGE_PASS, 1L);
		cpd.show(getSupportFragmentManager(), tag);
		
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.package.ACTION_LOGOUT");		
		// Paired with unregisterReceiver in onDestroy.
		registerReceiver(receiver, filter);
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(receiver);
		super.onDestroy();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		MyApplication app = (MyApplication) this.getApplication();
		// Records the pause time shared with the other activities' resume checks.
		app.mLastPause = System.currentTimeMillis();
	}
	
	@Override
	protected void onResume() {
		super.onResume();

		MyApplication app = (MyApplication)this.getApplication();
		long nowmills = System.currentTimeMillis();
		// Stricter than the photo picker's 15 s: a 6000 ms gap already sends the user to the login
		// screen.
		if(nowmills - app.mLastPause > 5000L){
			LoginControl.startLoginScreen(this);
			this.finish();
		}
	}
	
	BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			Log.d("onReceive", "Logout in progress");
			finish();
		}
	};
	
	/**
	 * Dismissing the dialog leaves nothing to show, so the activity ends.
	 */
	@Override
	public void onDismiss(long id) {
		this.finish();
	}
	
	@Override
	public void onFingerPrintAuthenticated() {
			
	}
	
	@Override
	public void onChangeEmailRecently(long id) {}
	
	@Override
	public void onVerify(long id,PasswordDialog dialog, String password) {
		
	}
	
	@Override
	public void onVerify(long id,PasswordDialog dialog, String password, Runnable callback) {
		
	}
	
	@Override
	public void setPassword(long id, String password) {

		BaseLogin login = LoginV2.getInstance(this);
		// A false result shows the failure toast, and no mail is sent.
		boolean changed = login.changePassword(password);

		if(!changed){
			ToastUtils.show(this, R.string.err_password_change_fail);
		}else{
			String recoveryEmail;
			try {
				recoveryEmail = login.getRecoveryEmail();
				// Sends only when an address exists and it differs, ignoring case, from the fixed
				// support address.
				if(recoveryEmail != null && !recoveryEmail.equalsIgnoreCase("support@vendor.example")){
					new PinSendingTask(this, new Handler()).execute(login.getRecoveryEmail(), login.getPassword());
				}
			} catch (ResultErrorException e) {
				// A failure to read the recovery address is only logged; the activity still
				// finishes below.
				e.printStackTrace();
			}
		}
		
		this.finish();
	}
	
}
