/*
 * Tracks one of three modes (idle, preparation, interstitial), starting idle, and carries the mode
 * across instance-state saves under a Bundle key.
 */
package com.obbemex.photoLocker;

import android.os.Bundle;

public class AppInterstitialState {
	public static final int STATE_IDLE = 1;
	public static final int STATE_INTERSTITIAL = 3;
	public static final int STATE_PREPARATION = 2;
	public static final String EXTRA_MODE = "Interstitial_Mode";
	private int mMode = STATE_IDLE;
	
	public int getMode() {
		return mMode;
	}
	
	public void idle() {
		mMode = STATE_IDLE;
	}
	
	public void interstitial() {
		mMode = STATE_INTERSTITIAL;
	}
	
	public boolean isIdle() {
		return mMode == STATE_IDLE;
	}
	
	public boolean isInterstitial() {
		return mMode == STATE_INTERSTITIAL;
	}
	
	public boolean isPrepared() {
		return mMode == STATE_PREPARATION;
	}
	
	public void onRestore(Bundle savedInstanceState) {
		if(savedInstanceState != null) {
			// A missing key restores idle, while a null bundle leaves the current mode unchanged.
			mMode = savedInstanceState.getInt(EXTRA_MODE, STATE_IDLE);		
		}
	}
	
	public void onSaveInstanceState(Bundle saveInstanceState) {
		saveInstanceState.putInt(EXTRA_MODE, mMode);
	}
	
	public void prepare() {
		mMode = STATE_PREPARATION;
	}
}
