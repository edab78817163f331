/*
 * Hosts a folder picker dialog rooted at external storage, stores the chosen path as the default
 * location preference, and then finishes.
 */
package com.obbemex.photoLocker;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;

import fragments.SDFolderSelectDialog;

public class FolderSelectionActivity extends MyFragmentActivity{
	
	 @Override
	   protected void onCreate(Bundle savedInstanceState) {
	      super.onCreate(savedInstanceState);
	      
	      String start_folder = Environment.getExternalStorageDirectory().getPath();
	      SDFolderSelectDialog mDlg = new SDFolderSelectDialog(start_folder, SDFolderSelectDialog.MODE_FOLDER, true);
	      // Dismissing the dialog or picking anything ends the activity; only a non-null path
	      // saves mDefaultLocation and reports RESULT_OK, otherwise the caller gets the activity's
	      // default canceled result.
	      mDlg.setFolderListener(new SDFolderSelectDialog.FolderListener() {
	         public void OnDialogDismiss() {
	         	FolderSelectionActivity.this.finish();
	         }
	         public void OnFolderSelectedListener(String folderPath) {
	         	if(folderPath != null){
	         	    SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(FolderSelectionActivity.this);
	         	    sp.edit().putString("mDefaultLocation", folderPath).commit();
	         	    FolderSelectionActivity.this.setResult(RESULT_OK);
	         	} 
	         	FolderSelectionActivity.this.finish();
	         }
	      });
	      
	      mDlg.show(getSupportFragmentManager(), "fd");
	      
	   }

	
	/**
	 * Both onPause and onResume stamp the application's mLastPause with the current time.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		((MyApplication)getApplication()).mLastPause = System.currentTimeMillis();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		((MyApplication)getApplication()).mLastPause = System.currentTimeMillis();
	}


}
