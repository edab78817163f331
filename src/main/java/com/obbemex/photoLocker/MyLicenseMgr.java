/*
 * Decides full versus free: the app is full when either the license check or the store's pro flag
 * says so, and free otherwise.
 */
package com.obbemex.photoLocker;

import android.content.Context;

import com.obbemex.library.LicenseMgr;

import library.store.StoreManager;

public class MyLicenseMgr {
	
	public static boolean isAppFullVersion(Context context){
		return LicenseMgr.isAppFullVersion(context) || StoreManager.isPro();
	}
	
	public static boolean isFreeVersion(Context context){
		return !isAppFullVersion(context);
	}
}
