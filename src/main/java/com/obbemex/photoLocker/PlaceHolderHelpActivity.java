package com.obbemex.photoLocker;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import fragments.HelpDialog;

/**
 * Shows the help (HelpDialog, as the album screen's help menu does) from the settings screen and
 * closes when it is dismissed.
 */
public class PlaceHolderHelpActivity extends MyFragmentActivity {

	private static final String tag = "HELP";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		FragmentManager fm = getSupportFragmentManager();
		fm.registerFragmentLifecycleCallbacks(new FragmentManager.FragmentLifecycleCallbacks() {
			@Override
			public void onFragmentDetached(@NonNull FragmentManager fm, @NonNull Fragment f) {
				if (f instanceof HelpDialog && !isChangingConfigurations())
					finish();
			}
		}, false);
		if (fm.findFragmentByTag(tag) == null) {
			new HelpDialog(false).show(fm, tag);
		}

		IntentFilter filter = new IntentFilter();
		filter.addAction("com.package.ACTION_LOGOUT");
		registerReceiver(receiver, filter);
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(receiver);
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
		MyApplication app = (MyApplication) this.getApplication();
		app.mLastPause = System.currentTimeMillis();
	}

	@Override
	protected void onResume() {
		super.onResume();

		MyApplication app = (MyApplication) this.getApplication();
		long nowmills = System.currentTimeMillis();
		if (nowmills - app.mLastPause > 5000L) {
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
}
