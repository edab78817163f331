/*
 * Records in default shared preferences whether the first run has finished; a missing key counts
 * as not finished, because both reads default to true.
 */
package com.obbemex.photoLocker;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class FirstRunChecker {

	public static final String EXTRA_FIRST_RUN = "extras.is_first_run";
	private SharedPreferences mSp;

	public FirstRunChecker(Context context) {
		mSp = PreferenceManager.getDefaultSharedPreferences(context);
	}

	/**
	 * commit writes synchronously, so the flag is stored before this method returns.
	 */
	public void firstRunCompleted() {
		mSp.edit().putBoolean(EXTRA_FIRST_RUN, false).commit();
	}

	public boolean isFirstRunCompleted() {
		return !mSp.getBoolean(EXTRA_FIRST_RUN, true);
	}

	public boolean isFirstRunNotCompleted() {
		return mSp.getBoolean(EXTRA_FIRST_RUN, true);
	}
}
