/*
 * Asks another app's shared content provider whether its stealth mode is on, by reading the
 * is_stealth column of the first row.
 */
package com.obbemex.photoLocker;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

public class LockerStealthChecker {
	
	private static String[] projections = new String[]{"is_stealth"};
	
	private static final String BASE_PATH = "shares";
	private static final String AUTHORITY = "com.obbemex.videolocker10.SharedProvider";
	public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + BASE_PATH);
	
	public static boolean isLockerStealthModeOn(Context context){
		boolean isSenderStealthModeOn = false;
		Cursor cursor = context.getContentResolver().query(CONTENT_URI, projections, null, null, null);
		// A null cursor, as when the provider is absent, or an empty result leaves the answer
		// false; any positive value means on.
		if(cursor != null && cursor.moveToFirst()){
			int stealth = cursor.getInt(cursor.getColumnIndex("is_stealth"));
			if(stealth> 0){
				isSenderStealthModeOn = true;
			}
		}
		if(cursor != null) cursor.close();
		
		return isSenderStealthModeOn;
	}

}
