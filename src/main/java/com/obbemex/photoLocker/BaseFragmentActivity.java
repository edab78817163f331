/*
 * Activity base that caches the support fragment manager in onCreate and wraps adding, finding and
 * removing fragments as single committed transactions. Each helper reads mFragmentManager, so they
 * work only after onCreate has run.
 */
package com.obbemex.photoLocker;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

public class BaseFragmentActivity extends MyFragmentActivity {
	protected FragmentManager mFragmentManager;
	
	public void addFragment(int containerViewId, Fragment fragment) {
		mFragmentManager.beginTransaction().add(containerViewId, fragment).commit();
	}
	
	public Fragment findFragmentById(int id) {
		return mFragmentManager.findFragmentById(id);
	}
	
	public Fragment findFragmentByTag(String tag) {
		return mFragmentManager.findFragmentByTag(tag);
	}
	
	public void hideActionBar() {
		getSupportActionBar().hide();
	}
	
	public boolean isFragmentExist(String tag) {
		return findFragmentByTag(tag) != null;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Assigned after super.onCreate so the manager belongs to the created activity.
		mFragmentManager = getSupportFragmentManager();
	}
	
	public void removeFragment(Fragment fragment) {
		mFragmentManager.beginTransaction().remove(fragment).commit();
	}
	
	/**
	 * Does nothing when no fragment carries the tag.
	 */
	public void removeFragmentIfExist(String tag) {
		Fragment frag = findFragmentByTag(tag);
		
		if(frag != null) {
			removeFragment(frag);
		}
	}
}
