/*
 * Starts the main locker screen when a broadcast carries a matching password in its LOCKER_PASS
 * extra. Handling goes ahead only with an extras bundle and a successful encryption key setup. It
 * then checks the password through LoginV2, records the launch time on the application object and
 * opens PhotoLockerActivity in a fresh task.
 */
package broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.obbemex.photoLocker.LoginV2;
import com.obbemex.photoLocker.MyApplication;
import com.obbemex.photoLocker.PhotoLockerActivity;

import encryption.v1.EncryptionUtils;

public class LauncherBroadcast extends BroadcastReceiver
{

	@Override
	public void onReceive(Context context, Intent intent)
	{
		Bundle bundle  = intent.getExtras();
			   if( bundle == null )
				   return ;

		// A false result from key setup ends handling here, so no password is compared and nothing
		// is launched.
		if (!EncryptionUtils.setupEncryptionKey(context))
			return;

		String launchInPass = intent.getStringExtra( "LOCKER_PASS");
		if( launchInPass != null && LoginV2.getInstance(context).isMatchEx(launchInPass))
		{
			// Remember when the locker was launched
			((MyApplication)(context.getApplicationContext())).mLastPause =  System.currentTimeMillis();
			Intent launchIntent = new Intent( context, PhotoLockerActivity.class );
					   // NEW_TASK is required because a receiver's context is not an activity;
					   // CLEAR_TASK alongside it discards whatever activities that task already
					   // held.
					   launchIntent.setFlags( Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK );
			context.startActivity( launchIntent );
		}
	}

}
