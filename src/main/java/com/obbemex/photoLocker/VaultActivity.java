package com.obbemex.photoLocker;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;

/**
 * Base of the screens behind the PIN: a logout broadcast closes them, and coming back after more
 * than 5 s elsewhere asks for the PIN again.
 */
public class VaultActivity extends MyFragmentActivity {

    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d("onReceive", "Logout in progress");
            finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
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
        ((MyApplication) getApplication()).mLastPause = System.currentTimeMillis();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (!isBackFromOwnStart() && System.currentTimeMillis() - ((MyApplication) getApplication()).mLastPause > 5000L) {
            LoginControl.startLoginScreen(this);
            finish();
        }
    }

    /**
     * Whether this resume is the way back from a screen that this one started itself, which does
     * not count as time away.
     */
    protected boolean isBackFromOwnStart() {
        return false;
    }
}
