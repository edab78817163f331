/*
 * Application subclass that sets up shared services at start: typefaces, the database helper, the
 * store manager, Firebase, analytics, mobile ads and the internal cache. It applies the default
 * language before the base context is attached. It exposes the database and analytics through
 * static getters and holds mLastPause, which activities stamp with the current time on lifecycle
 * and dialog events.
 */
package com.obbemex.photoLocker;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Typeface;
import android.preference.PreferenceManager;

import androidx.multidex.MultiDex;

import com.google.android.gms.ads.MobileAds;
import com.google.firebase.FirebaseApp;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.obbemex.houseads.AdsApplication;
import com.norbsoft.typefacehelper.TypefaceCollection;
import com.norbsoft.typefacehelper.TypefaceHelper;

import database.DatabaseHelper;

import library.AdsHelper;
import library.LanguageLibrary;
import library.store.StoreManager;

import util.InternalCache;

public class MyApplication extends AdsApplication{
	
	private final static String TAG = "MyApplication";
	private TypefaceCollection typeface;
	private static DatabaseHelper DBHelper;
	private static FirebaseAnalytics sFirebaseAnalytics;
    /**
     * Millisecond timestamp that activities update on pause, on resume and on chooser clicks.
     */
    public long mLastPause;

    public static FirebaseAnalytics getAnalytics(){
        return sFirebaseAnalytics;
    }

    /**
     * Works only after onCreate has built DBHelper; earlier calls hit a null helper.
     */
    public static SQLiteDatabase getWritableDatabase() {
        return DBHelper.getWritableDatabase();
    }

    private void initializeAds() {
        MobileAds.initialize(this, initializationStatus -> {

        });
        AdsHelper.addTestDeviceId(getString(R.string.admob_test_device_id));
    }
	
	
	private void initializeCache() {
		InternalCache.clearCache(this);
	}
	
	private void initializeDatabase() {
		DBHelper = new DatabaseHelper(this);
	}
	
	private void initializeFirebase() {
		FirebaseApp.initializeApp(this);
	}
	
	private void initializeFirebaseAnalytics() {
		sFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
	}

	private void initializeStoreManager() {
		StoreManager.init(Constants.VER, Constants.APP_BUILD);
	}

	private void initializeTypeface() {
        typeface = new TypefaceCollection.Builder()
        .set(Typeface.NORMAL, Typeface.createFromAsset(getAssets(), "fonts/century_gothic.ttf"))
        .set(Typeface.BOLD, Typeface.createFromAsset(getAssets(), "fonts/century_gothic_bold.ttf"))
        .create();
        TypefaceHelper.init(typeface); 
	}
	
	@Override
	protected void attachBaseContext(Context base) {
		final SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(base);
		// The default language helper runs only while PREFS_INITIAL_SETUP is unset or false, and
		// it is called before the base context is attached.
		if(!sp.getBoolean("PREFS_INITIAL_SETUP", false)){
			LanguageLibrary.setLanguageDefaultHelper(base);
		}
		super.attachBaseContext(base);
		MultiDex.install(base);
	}

    public TypefaceCollection getCollection(){
        return typeface;
    }

    /**
     * Applies the language helper again, with a fixed argument, after every configuration change.
     */
    public void onConfigurationChanged(Configuration paramConfiguration)
    {
        super.onConfigurationChanged(paramConfiguration);
        LanguageLibrary.setLanguageHelper(this, "3");
    }
	
	public void onCreate() {
		// Loads AsyncTask here so its static setup happens on the thread running onCreate; any
		// failure is ignored.
		try {
			Class.forName("android.os.AsyncTask");
		} catch(Throwable ignore) {
			// ignored
		}
		// Typefaces are registered before super.onCreate, and the database exists before the store
		// manager, Firebase, ads and cache steps run.
		initializeTypeface();
		super.onCreate();
		initializeDatabase();
		initializeStoreManager();
		initializeFirebase();
		initializeFirebaseAnalytics();
		initializeAds();
		initializeCache();
	}

}
