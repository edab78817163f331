/*
 * Shows a chooser between the photo and video lockers and hands off to the chosen one. onCreate
 * shows the dialog, reads the LOCKER_PASS extra and registers a receiver. Choosing an item
 * launches a locker and broadcasts BROADCAST_ACTION_SEND. Dismissing the dialog, a received
 * BROADCAST_ACTION or a back press ends the activity. The receiver is unregistered in onDestroy,
 * so it must have been registered in onCreate first.
 */
package com.obbemex.photoLocker;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.widget.ArrayAdapter;

import com.obbemex.promo.utils.CheckPackageUtils;

public class LockersLauncherActivity extends MyFragmentActivity {
	
	/**
	 * Item positions in the chooser, matching the order of R.array.locker_names.
	 */
	private static final int IMAGE_LOCKER = 0;
	private static final int VIDEO_LOCKER = 1;
	private AlertDialog dialog;
	private String password = "";
	
	/**
	 * On the listened action, sends the outgoing broadcast again and closes this activity.
	 */
	private BroadcastReceiver mEndLauncherReceiver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			sendBroadcast();
			finish();
		}
	};

	private android.content.DialogInterface.OnClickListener mOnClickListener = new DialogInterface.OnClickListener() {
		
		@Override
		public void onClick(DialogInterface dialog, int which) {
			((MyApplication)getApplication()).mLastPause = System.currentTimeMillis();
			// The image case runs on into the empty default, so exactly one locker starts for
			// either item; the broadcast after the switch goes out for any choice.
			switch (which) {
			case VIDEO_LOCKER:
				startVideoLocker();
				break;
			case IMAGE_LOCKER:
				startPhotoLocker();
			default:
				break;
			}
			sendBroadcast();
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		showDialog();
		password = getPasswordFromIntent();
		registerEndLauncherReceiver();
	}
	
	/**
	 * Returns an empty string when the intent has no extras, but null when extras exist without
	 * LOCKER_PASS.
	 */
	private String getPasswordFromIntent(){
		if(getIntent().getExtras() != null){
			return getIntent().getStringExtra("LOCKER_PASS");
		}else{
			return "";
		}
	}

	/**
	 * Dismisses the dialog so it does not outlive the window, then unregisters the receiver added
	 * in onCreate.
	 */
	@Override
	protected void onDestroy() {
		if(dialog != null && dialog.isShowing()){
			dialog.dismiss();
		}
		unregisterReceiver(mEndLauncherReceiver);
		super.onDestroy();
	}

	private void registerEndLauncherReceiver() {
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(BROADCAST_ACTION);
		registerReceiver(mEndLauncherReceiver, intentFilter);
		
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
	}

	public static final String BROADCAST_ACTION_SEND = "com.obbemex.videoLocker.LockersLauncher";
	public static final String BROADCAST_ACTION = "com.obbemex.photoLocker.LockersLauncher";

	private void sendBroadcast() {
		Intent intent = new Intent();
		intent.setAction(BROADCAST_ACTION_SEND);
		sendBroadcast(intent);
	}

	private void startVideoLocker() {
		Intent intent = new Intent();
		intent.setAction("com.obbemex.videolocker10.broadcast.main");
		intent.setPackage(CheckPackageUtils.PACKAGE_NAME_VL_PRO); // the PIN goes only to the video locker
		intent.putExtra("LOCKER_PASS", password);
		sendBroadcast(intent);
		finish();
	}

	/**
	 * Opens the photo locker in a cleared task, so neither this launcher nor earlier activities
	 * stay below it.
	 */
	private void startPhotoLocker() {
		Intent i = new Intent(this, PhotoLockerActivity.class);
		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		startActivity(i);
		finish();
	}

	public void showDialog() {
		ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this, R.array.locker_names, android.R.layout.simple_dropdown_item_1line);
		dialog = new AlertDialog.Builder(this)
		.setAdapter(adapter, mOnClickListener)
		.setTitle(R.string.choose_app)
		.create();
		// Any dismissal finishes the activity, including the one that follows a choice.
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			
			@Override
			public void onDismiss(DialogInterface dialog) {
				finish();
			}
		});
		dialog.show();
	}

}
