package com.obbemex.photoLocker;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import fragments.HelpDialog;

/**
 * Shows the help (HelpDialog, as the album screen's help menu does) from the settings screen and
 * closes when it is dismissed.
 */
public class PlaceHolderHelpActivity extends VaultActivity {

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
	}
}
