/*
 * Hosts the gallery fragment, keeps the album id passed by the caller, and enforces session rules.
 * It finishes when a logout broadcast arrives. onPause stamps the pause time in the application
 * object, and onResume sends the user to login if more than a minute passed. The fragment reads
 * the id through getDefaultFolderId and reports changes back to the caller through markAsDirty.
 */
package fragments.mvp.gallery;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.obbemex.photoLocker.LoginControl;
import com.obbemex.photoLocker.MyApplication;
import com.obbemex.photoLocker.MyFragmentActivity;
import com.obbemex.photoLocker.R;

public class GalleryActivity extends MyFragmentActivity {

    private static final int CONTENT_VIEW_ID = R.id.contents;
    private ActionBar actionbar;
    private long folderId;

    /**
     * Finishes this activity on any broadcast matching the logout action registered below.
     */
    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d("onReceive", "Logout in progress");
            finish();
        }
    };

    private void registerBroadcast(){
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.package.ACTION_LOGOUT");
        // Registered in onCreate and unregistered in onDestroy; the two must stay paired, since
        // unregistering a receiver that was never registered throws.
        registerReceiver(receiver, intentFilter);
    }

    public long getDefaultFolderId() {
        return folderId;
    }

    public void markAsDirty() {
        setResult(RESULT_OK);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);

        actionbar = getSupportActionBar();
        actionbar.setDisplayShowHomeEnabled(false);
        actionbar.setDisplayShowTitleEnabled(false);
        actionbar.setDisplayShowCustomEnabled(false);


        FragmentManager fm = getSupportFragmentManager();
        Intent intent = getIntent();
        // -1 means no album id was passed; the value becomes the preselected album in
        // SystemFolderSelectDialog.
        folderId = intent == null ? -1 : intent.getLongExtra("_id", -1);

        // After recreation the fragment manager restores the existing fragment, so adding another
        // here would stack a duplicate.
        if (fm.findFragmentById(CONTENT_VIEW_ID) == null) {
            Fragment frag = new GalleryFragment();
            fm.beginTransaction().add(CONTENT_VIEW_ID, frag).commit();
        }
        registerBroadcast();
    };

    @Override
    protected void onDestroy() {
        unregisterReceiver(receiver);
        super.onDestroy();
        System.gc();
    }

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if(item.getItemId() == android.R.id.home) {
			finish();
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onPause(){
		super.onPause();
		((MyApplication)getApplication()).mLastPause = System.currentTimeMillis();
	}

	@Override
	protected void onResume(){
		super.onResume();
		MyApplication myApp = ((MyApplication)getApplication());
		// require login again after one minute in background
		if(System.currentTimeMillis() - myApp.mLastPause > 60000){
			LoginControl.startLoginScreen(this);
			finish();
		}
	}
}
