/*
 * Hosts a photo gallery fragment under an action-bar spinner of albums, and lets the user switch
 * which album the fragment shows. onCreate builds the custom action bar, observes album entries
 * from the view model to fill the spinner, and adds or reuses the gallery fragment. Spinner picks
 * then pass the chosen bucket id and name to that fragment, and the picked position is kept across
 * recreation through the saved state. A logout broadcast ends the activity. Resuming more than 15
 * seconds after the last pause recorded on the shared application object opens the login screen
 * and then ends it.
 */
package com.obbemex.photoLocker;

import albums.AlbumViewModel;
import albums.AlbumsProvider;
import albums.MyAlbumViewModelFactory;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.ViewModelProvider;

import com.norbsoft.typefacehelper.TypefaceHelper;

import fragments.ExtGalleryFragment;

public class PhotoPickerActivity extends MyFragmentActivity {
	private FragmentManager fm;
	private ActionBar actionbar;
	private Spinner spinner;
	private ExtGalleryFragment galleryFragment;
	private static final int CONTENT_VIEW_ID = R.id.contents;
	/**
	 * Last album array delivered by the view model; the spinner listener indexes it by position,
	 * so it must match the adapter built from it.
	 */
	private AlbumsProvider.BucketEntry[] albums;
	/**
	 * Spinner position, written under "position" in onSaveInstanceState and read back in onCreate.
	 */
	private int selected = 0;
	private long folderId;
	private AlbumViewModel mViewModel;

	/**
	 * Stops the gallery fragment's background work before finishing, if a fragment is attached.
	 */
	BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			Log.d("onReceive", "Logout in progress");
			if (galleryFragment != null) {
				galleryFragment.cancelBackgroundtask();
			}

			finish();
		}
	};
	
	private void getIntentValues(){
		
		Intent intent = this.getIntent();
		// Holds -1 both when there is no intent and when the "_id" extra is absent.
		folderId = (intent != null)? intent.getLongExtra("_id", -1) : -1;
	}
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.main);
        actionbar = getSupportActionBar();
        
        actionbar.setDisplayShowHomeEnabled(false);
        actionbar.setDisplayShowTitleEnabled(false);
        actionbar.setDisplayShowCustomEnabled(true);

        // The inflated view carries the album spinner and takes the place of the hidden home icon
        // and title.
        View customSpinner = getLayoutInflater().inflate(R.layout.custom_view, null);
        TypefaceHelper.typeface(customSpinner);
        spinner = (Spinner)customSpinner.findViewById(R.id.spinner);
        actionbar.setCustomView(customSpinner);
        fm = getSupportFragmentManager();

        // The observer is bound to this activity's lifecycle; each new entries array rebuilds the
        // spinner adapter through setActionBarList.
        mViewModel = new ViewModelProvider(this, new MyAlbumViewModelFactory(getApplication())).get(AlbumViewModel.class);
			mViewModel.getEntries().observe(this, entries -> {
					setActionBarList(entries);
				});

        getIntentValues();
		FragmentManager fm = this.getSupportFragmentManager();
		
		
		// Restores the spinner position, which is stored again on each selection.
		if(savedInstanceState != null){
			selected = savedInstanceState.getInt("position");
			spinner.setSelection(selected);
		}
		
		// After recreation the fragment manager has already re-added the fragment, so it is reused
		// rather than a second one being added to the same container.
		Fragment fragment = fm.findFragmentById(CONTENT_VIEW_ID);
		
		if(fragment == null){
			galleryFragment = ExtGalleryFragment.newInstance();
			fm.beginTransaction().add(CONTENT_VIEW_ID, galleryFragment).commit();
		}else{
			galleryFragment = (ExtGalleryFragment) fragment;
		}

		IntentFilter filter = new IntentFilter();
		filter.addAction("com.package.ACTION_LOGOUT");		
		// Registered here and unregistered in onDestroy, so the receiver lives exactly as long as
		// this activity.
		registerReceiver(receiver, filter);
		
	}


	@Override
	protected void onDestroy() {
		unregisterReceiver(receiver);
		super.onDestroy();
	    System.gc();
	}

	public long getDefaultFolderId() {
		return folderId;
	}
	
	/**
	 * Sets RESULT_OK, which the launching activity receives when this one finishes.
	 */
	public void markAsDirty(){
		setResult(RESULT_OK);
	}

	/**
	 * Maps a spinner row to the album at the same index and hands it to the gallery fragment.
	 */
	private AdapterView.OnItemSelectedListener mOnitemSelectedListener = new AdapterView.OnItemSelectedListener() {

		@Override
		public void onItemSelected(AdapterView<?> adapter, View view,
						int position, long id) {

			long bucketId = albums[position].bucketId;
			String bucketName = albums[position].bucketName;
			Fragment fragment = fm.findFragmentById(CONTENT_VIEW_ID);
			
			if(fragment != null){
				ExtGalleryFragment galleryFragment = (ExtGalleryFragment)fragment;
				// Skips reloading when the hosted fragment already shows this bucket, for example
				// when the spinner fires again for the current album.
				if(!galleryFragment.isMatch(bucketId)){
					// The long bucket id is narrowed to int for setAlbum.
					PhotoPickerActivity.this.galleryFragment.setAlbum((int)bucketId, bucketName);
				}
			}else{
				PhotoPickerActivity.this.galleryFragment.setAlbum((int)bucketId, bucketName);
			}
			selected = position;
		}
		@Override
		public void onNothingSelected(AdapterView<?> arg0) {
			/* do nothing */
		}
	};

	/**
	 * A null array shows an error toast and leaves the spinner as it was; otherwise the names are
	 * copied in array order so row i maps to albums[i].
	 */
	private void setActionBarList(AlbumsProvider.BucketEntry[] albums) {
		this.albums = albums;
		if (albums == null) {
			android.widget.Toast.makeText(this, getString(R.string.err_albums_not_found), Toast.LENGTH_LONG).show();
			return;
		}

		String[] names = new String[albums.length];
		int i = 0;
		for (AlbumsProvider.BucketEntry entry: albums){
			names[i++] = entry.bucketName;
		}

		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.album_spinner_row, android.R.id.text1, names){

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {

				// Inflates a row only when no recycled view is given; the typeface is applied on
				// every call.
				if (convertView == null){
					convertView = PhotoPickerActivity.this.getLayoutInflater().inflate(R.layout.album_spinner_row, parent, false);
				}

				TypefaceHelper.typeface(convertView);

				TextView textView = (TextView) convertView.findViewById(android.R.id.text1);
				textView.setText(getItem(position));
				return convertView;
			}
		};

		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		spinner.setAdapter(adapter);
		// The listener is set after the adapter, so its positions always refer to the array just
		// stored.
		spinner.setOnItemSelectedListener(mOnitemSelectedListener);
	}
    
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int itemId = item.getItemId();
	    // Home finishes the activity; the item is still passed to the superclass.
	    if (itemId == android.R.id.home) {
	    	this.finish();
	    } 
	    
		return super.onOptionsItemSelected(item);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		MyApplication app = (MyApplication) this.getApplication();
		// Stores the pause time on the application object, where onResume here and in other
		// activities compares against it.
		app.mLastPause = System.currentTimeMillis();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	
		MyApplication app = (MyApplication)this.getApplication();
		
		// For example, a pause then a resume 20000 ms later gives 20000 > 15000, so the login
		// screen opens; a gap of exactly 15000 ms does not.
		if(System.currentTimeMillis() - app.mLastPause > 15000){
			LoginControl.startLoginScreen(this);
			this.finish();
		}
		
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("position", selected);
	}
	
	
}
